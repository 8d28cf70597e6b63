/*
 * Exercises the login checks in Validator and the real-name registration checks in
 * AccountValidatorUtil with valid and invalid samples for each rule, so a change to any rule shows
 * up as a failed assertion.
 */
package com.evralix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Account rules: Validator answers "is valid"; AccountValidatorUtil answers "is illegal" (true =
 * breaks the rule), which is how RegisterRealInfoActivity uses it.
 */
public class ValidatorTest {

    @Test
    public void loginAccountIsTypedByFormAndCheckedByRule() {
        // isEmailOrPhone returns a kind code: 2 for an email, 1 for a mobile number, and 0 for
        // anything else, including the empty string.
        assertEquals(2, Validator.isEmailOrPhone("pilot@example.com"));
        assertEquals(1, Validator.isEmailOrPhone("13812345678"));
        assertEquals(0, Validator.isEmailOrPhone("pilot"));
        assertEquals(0, Validator.isEmailOrPhone(""));

        assertTrue(Validator.isEmail("first.last+tag@mail.example.co"));
        assertFalse(Validator.isEmail("pilot@example"));
        assertFalse(Validator.isEmail("pi lot@example.com"));
        assertTrue(Validator.isMobile("13812345678"));
        // Rejected here are a number starting with 12 and one with only 10 digits.
        assertFalse(Validator.isMobile("12812345678"));
        assertFalse(Validator.isMobile("1381234567"));
    }

    @Test
    public void realNameRegistrationRulesReportIllegalInput() {
        // A one-character name and a name with angle brackets both count as illegal; a two-word
        // name with a space does not.
        assertFalse(AccountValidatorUtil.checkUsername("Li Lei"));
        assertTrue(AccountValidatorUtil.checkUsername("x"));
        assertTrue(AccountValidatorUtil.checkUsername("pilot<script>"));

        assertFalse(AccountValidatorUtil.isEmail("pilot@example.com"));
        assertTrue(AccountValidatorUtil.isEmail("pilot.example.com"));

        // 18 digits whose last one is the ISO 7064 mod 11-2 check digit
        assertFalse(AccountValidatorUtil.isIDCard("11010519491231002X"));
        // Changing only the last digit makes the same number illegal.
        assertTrue(AccountValidatorUtil.isIDCard("110105194912310021"));
        // The 15-digit form passes, while 16 digits fits neither accepted length.
        assertFalse(AccountValidatorUtil.isIDCard("110105491231002"));
        assertTrue(AccountValidatorUtil.isIDCard("1101051949123100"));

        assertFalse(AccountValidatorUtil.isIDhk_m_t("H12345678"));
        // Only the first letter differs from the accepted sample, so the prefix letter decides.
        // Below, a hyphen breaks the passport rule, and bare digits without the surrounding
        // characters break the officer-certificate rule.
        assertTrue(AccountValidatorUtil.isIDhk_m_t("X12345678"));
        assertFalse(AccountValidatorUtil.isIDpassport("E12345678"));
        assertTrue(AccountValidatorUtil.isIDpassport("E12-45678"));
        assertFalse(AccountValidatorUtil.isIDcertificateOfofficers("南字第12345678号"));
        assertTrue(AccountValidatorUtil.isIDcertificateOfofficers("12345678"));
    }
}
