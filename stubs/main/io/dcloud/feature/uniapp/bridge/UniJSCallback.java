// Stand-in for the uni-app SDK's JS callback (the SDK is not served here): hands data back to JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
