/* Stand-in for the host share framework's AuthorizeListener: where a sign-in page reports. */
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {
    void onComplete(Bundle values);

    void onError(Throwable e);
}
