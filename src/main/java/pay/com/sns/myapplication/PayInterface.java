/*
 * Receives a purchase outcome; Pay calls at most one method per attempt.
 */
package pay.com.sns.myapplication;

public interface PayInterface {
    void success();
    void fail();
    void cancel();
}
