// Replacement of AndroidAnnotations 3.3.2's api interface HasViews, compiled before the api jar:
// its View findViewById(int) clashes with API 26+'s generic one; the erasure is the same.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {
    <T extends View> T findViewById(int id);
}
