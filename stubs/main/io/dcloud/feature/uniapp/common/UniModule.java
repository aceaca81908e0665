// Stand-in for the uni-app SDK's module base (the SDK is not served here): the host creates the
// module and calls its @UniJSMethod methods.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
}
