// Stand-in for Fabric's io.fabric.sdk.android.InitializationException, an unchecked exception.
// The app's models also throw it as their own parse exception.
package io.fabric.sdk.android;

public class InitializationException extends RuntimeException {
    public InitializationException(String detailMessage) {
        super(detailMessage);
    }
}
