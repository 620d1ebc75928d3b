/*
 * Two callbacks that report whether a verification failed or succeeded.
 */
package in.mivinor.interfaces;

public interface callback {

    void onVerificationFail();
    void onVerificationSuccessfull();
}
