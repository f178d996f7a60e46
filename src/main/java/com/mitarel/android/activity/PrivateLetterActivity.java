package com.mitarel.android.activity;

/**
 * 私信页：与他人资料页一样只显示对方名字
 */
public class PrivateLetterActivity extends OtherProfileActivity {
}
