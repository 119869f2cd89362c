/*
 * Checks that ChannelUtil.getInstance throws until Init has run and then returns one shared
 * instance.
 */
package pay.com.sns.myapplication;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ChannelUtilInitTest {

    @Test
    public void getInstanceNeedsInitFirst() {
        assertThrows(IllegalStateException.class, ChannelUtil::getInstance);
        ChannelUtil.Init();
        assertSame(ChannelUtil.getInstance(), ChannelUtil.getInstance());
    }
}
