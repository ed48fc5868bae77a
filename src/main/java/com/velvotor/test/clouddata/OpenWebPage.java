/*
 * Describes one web page stored as a BmobObject: a MyUser author, a title, content and preview
 * text, three URL strings, and an attached BmobFile. Every field is private and is reached only
 * through a plain getter and setter pair.
 */
package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class OpenWebPage extends BmobObject {
   private MyUser author;
   private String title;
   private String content;
   /**
    * The three URL fields are free strings with no format check, and each setter stores whatever
    * it is given, null included.
    */
   private String deleteUrl;
   private String shortUrl;
   private String pageUrl;
   private String preview;
   /**
    * The file is held as a BmobFile reference beside the URL strings, and nothing here ties it to
    * pageUrl or shortUrl.
    */
   private BmobFile bmobFile;


   public String getTitle() {
      return title;
   }

   public String getContent() {
      return content;
   }
   public String getPreview() {
      return preview;
   }

   public String getPageUrl() {
      return pageUrl;
   }

   public MyUser getAuthor() {
      return author;
   }

   public String getDeleteUrl() {
      return deleteUrl;
   }

   public String getShortUrl() {
      return shortUrl;
   }

   public BmobFile getBmobFile() {
      return bmobFile;
   }


   public void setTitle(String title) {
      this.title = title;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public void setPreview(String preview) {
      this.preview = preview;
   }

   public void setPageUrl(String pageUrl) {
      this.pageUrl = pageUrl;
   }

   public void setShortUrl(String shortUrl) {
      this.shortUrl = shortUrl;
   }

   public void setAuthor(MyUser author) {
      this.author = author;
   }

   public void setBmobFile(BmobFile bmobFile) {
      this.bmobFile = bmobFile;
   }

   public void setDeleteUrl(String deleteUrl) {
      this.deleteUrl = deleteUrl;
   }
}
