// Stand-in for AppUpdater's Display (not served by Maven Central): how an update is announced.
package com.github.javiersantos.appupdater.enums;

public enum Display {
    NOTIFICATION
}
