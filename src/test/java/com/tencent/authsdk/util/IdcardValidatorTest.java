package com.tencent.authsdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdcardValidatorTest {

    @Test
    public void idCardRules() {
        assertTrue(IdcardValidator.isValidIdCard("110101199003074514"));
        assertTrue(IdcardValidator.isValidIdCard("32010219780615002X"));
        assertTrue(IdcardValidator.isValidIdCard("32010219780615002x"));
        // 校验位
        assertFalse(IdcardValidator.isValidIdCard("110101199003074515"));
        // 出生日期
        assertFalse(IdcardValidator.isValidIdCard("110101199002304517"));
        // 地区码
        assertFalse(IdcardValidator.isValidIdCard("990101199003074518"));
        assertFalse(IdcardValidator.isValidIdCard("11010119900307451"));
        assertFalse(IdcardValidator.isValidIdCard(null));
    }

    @Test
    public void nameRules() {
        assertTrue(IdcardValidator.isValidName("张三"));
        assertTrue(IdcardValidator.isValidName("阿依古丽·买买提"));
        assertFalse(IdcardValidator.isValidName("张"));
        assertFalse(IdcardValidator.isValidName("·张三"));
        assertFalse(IdcardValidator.isValidName("Zhang San"));
    }
}
