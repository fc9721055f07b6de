/*
 * Constant integer codes, all distinct and grouped in the ranges 100–102, 120–122, 131–135,
 * 140–144 and 150–151, plus two descriptor strings; a new code must avoid every existing value to
 * stay distinguishable.
 */
package com.zennomex.fashion.util;

public interface Consts {

    String DESCRIPTOR_SHARE = "com.umeng.share";
    String DESCRIPTOR_LOGIN = "com.umeng.login";

    int REQUEST_LOGIN = 102;
    int REQUEST_REGISTER = 101;
    int REQUEST_FORGET_PASSWORD = 100;
    int REQUEST_EDIT_USER = 120;
    int REQUEST_SETTING = 121;
    int REQUEST_MESSAGE = 122;
    int REQUEST_OPEN_CAMERA = 131;
    int REQUEST_OPEN_ALBUM = 132;
    int REQUEST_CROP_IMAGE = 133;// 裁剪图片
    int REQUEST_PASTER = 134;// 选择贴纸
    int REQUEST_TRY_OTHER_PRODUCT_CAMERA = 135;// 可以试的单品

    int REQUEST_CAMERA = 140;// 拍照
    int REQUEST_ALBUM = 141;// 相册
    int REQUEST_WATCH = 142;// 查看

    int REQUEST_PREVIEW = 143;// 预览
    int REQUEST_SHARED = 144;// 分享

    int REQUEST_INPUT_EDIT_NAME = 150;
    int REQUEST_INPUT_EDIT_SIGN = 151;

}
