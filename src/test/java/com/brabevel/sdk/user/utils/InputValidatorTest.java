/*
 * Checks InputValidator's non-empty, verify-code, phone and ID card rules. Each returns SUCCESS or
 * the error message string that ResUtil gives for that case.
 */
package com.brabevel.sdk.user.utils;

import static com.brabevel.sdk.user.utils.InputValidator.SUCCESS;
import static org.junit.Assert.assertEquals;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.util.ResUtil;

import org.junit.Test;

public class InputValidatorTest extends AppTestBase {

    @Test
    public void phoneIdCardAndEmptyChecks() {
        String empty = ResUtil.getStringValue(app, "brabevel_account_reg_error");
        assertEquals(empty, InputValidator.validateNonEmpty("", app));
        assertEquals(empty, InputValidator.validateNonEmpty(null, app));
        assertEquals(SUCCESS, InputValidator.validateNonEmpty("a", app));
        assertEquals(ResUtil.getStringValue(app, "brabevel_input_vcode_error"), InputValidator.validateVerifyCode(null, app));

        String badPhone = ResUtil.getStringValue(app, "brabevel_input_phone_error");
        assertEquals(SUCCESS, InputValidator.validatePhone("13800138000", app));
        for (String phone : new String[] {"", "1380013800", "138001380001", "23800138000", "1380013800a"}) {
            // The input is the assertion message, so a failure names it. The bad phones are empty,
            // ten digits, twelve digits, a leading 2, and one containing a letter.
            assertEquals(phone, badPhone, InputValidator.validatePhone(phone, app));
        }

        String badCard = ResUtil.getStringValue(app, "brabevel_input_card_error");
        assertEquals(SUCCESS, InputValidator.validateIdCard("11010519491231002X", app));
        // The final check character accepts X in either case.
        assertEquals(SUCCESS, InputValidator.validateIdCard("11010519491231002x", app));
        assertEquals(SUCCESS, InputValidator.validateIdCard("440304199001011233", app));
        for (String card : new String[] {"", "01010519491231002X", "11010519491331002X", "11010519491232002X",
                "1101051949123100", "11010519491231002|", "1101051949123|002X"}) {
            // Each bad card changes one thing from the valid one: a leading 0, month 13, day 32,
            // 16 characters, or a | as the check or an inner character.
            assertEquals(card, badCard, InputValidator.validateIdCard(card, app));
        }
    }
}
