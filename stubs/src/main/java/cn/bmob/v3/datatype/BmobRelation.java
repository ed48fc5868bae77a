// Stand-in for the Bmob SDK's BmobRelation: only a field type of the cloud models; nothing calls it.
package cn.bmob.v3.datatype;

public class BmobRelation {
}
