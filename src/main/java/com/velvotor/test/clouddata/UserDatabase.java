/*
 * Describes one stored database file as a BmobObject. It holds a MyUser author, the BmobFile
 * itself, a message, page, short and delete URL strings, BmobDate creation and validity times, and
 * an int month count. All of these sit behind plain getters and setters.
 */
package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

public class UserDatabase extends BmobObject {
   /**
    * Unlike PrivateCloudNote's String createtime, this one is a BmobDate.
    */
   private BmobDate createtime;
   private MyUser author;
   private String datamessage;
   private BmobFile database;
   private String pageUrl;
   private String shortUrl;
   private String deleteUrl;
   /**
    * The validity time and alivemonth are set on their own, and no setter works out one from the
    * other.
    */
   private BmobDate validitytime;
   /**
    * A primitive int, so it reads 0 until set.
    */
   private int alivemonth;

   public BmobDate getValiditytime() {
      return validitytime;
   }

   public BmobDate getCreatetime() {
      return createtime;
   }

   public MyUser getAuthor() {
      return author;
   }

   public String getDatamessage() {
      return datamessage;
   }

   public BmobFile getDatabase() {
      return database;
   }

   public String getPageUrl() {
      return pageUrl;
   }

   public String getShortUrl() {
      return shortUrl;
   }

   public String getDeleteUrl() {
      return deleteUrl;
   }

   public int getAlivemonth() {
      return alivemonth;
   }


   public void setValiditytime(BmobDate validitytime) {
      this.validitytime = validitytime;
   }


   public void setCreatetime(BmobDate createtime) {
      this.createtime = createtime;
   }

   public void setAuthor(MyUser author) {
      this.author = author;
   }

   public void setDatamessage(String datamessage) {
      this.datamessage = datamessage;
   }

   public void setDatabase(BmobFile database) {
      this.database = database;
   }

   public void setPageUrl(String pageUrl) {
      this.pageUrl = pageUrl;
   }

   public void setShortUrl(String shortUrl) {
      this.shortUrl = shortUrl;
   }

   public void setDeleteUrl(String deleteUrl) {
      this.deleteUrl = deleteUrl;
   }

   public void setAlivemonth(int alivemonth) {
      this.alivemonth = alivemonth;
   }

}
