package com.allalio.permission;

public abstract class PermissionReslutListener {

     /**
      * 申请结束后，返回的结果保存在int[]
      * @param permissions 请求的权限组
      * @param grantResults  all Permissions 返回成功或者失败
      */
     public void onFinish(String[] permissions,int[] grantResults){
          onFinish();
     }
     public void onFinish(){
     }

}
