package com.dalmeria.sdk.launch;

/**
 * The see-through host activity, for the screens that lie over another.
 */
public final class AdDialogActivity extends AdHostActivity {
}
