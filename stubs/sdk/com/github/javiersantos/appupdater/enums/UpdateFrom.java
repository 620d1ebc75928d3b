// Stand-in for AppUpdater's UpdateFrom (not served by Maven Central): where updates are looked for.
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
