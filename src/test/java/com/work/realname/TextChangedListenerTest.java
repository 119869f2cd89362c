/*
 * Checks the name and ID rules with fixed accepted and rejected samples. The rejected samples
 * include boundary cases such as a single character, misplaced dots, a lower-case x and impossible
 * dates.
 */
package com.work.realname;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextChangedListenerTest {

    @Test
    public void realNameIsTwoOrMoreChineseCharactersWithOptionalMiddleDots() {
        for (String good : new String[]{"王芳", "欧阳娜娜", "阿依·木哈"}) {
            assertTrue(good, TextChangedListener.rexCheckRealName(good));
        }
        // The empty string fails the regex, and "王" passes the regex but has fewer than two
        // characters.
        for (String bad : new String[]{"", "王", "Tom", "王芳1", "王 芳", "·王芳", "王芳·", "王··芳"}) {
            assertFalse(bad, TextChangedListener.rexCheckRealName(bad));
        }
    }

    @Test
    public void idNumberNeedsItsCheckDigitAndARealBirthDate() {
        // The third sample is a 15-digit number, read as born 19900307. The second sample shows an
        // upper-case X accepted as the check character.
        for (String good : new String[]{"110101199003071233", "11010519491231002X", "110101900307123"}) {
            assertTrue(good, TextChangedListener.isIDNumber(good));
        }
        String[] bad = {
                "",
                "110101199003071234", // wrong check digit
                "11010519491231002x", // check digit X is upper case
                "110101199002301236", // 30 February, check digit right
                "110101901301123",    // 15 digits, month 13
                "11010119900307123",  // 17 digits
                "1101011990030712334",
        };
        for (String id : bad) {
            assertFalse(id, TextChangedListener.isIDNumber(id));
        }
    }
}
