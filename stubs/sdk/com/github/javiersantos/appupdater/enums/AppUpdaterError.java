// Stand-in for AppUpdater's AppUpdaterError (not served by Maven Central): the stand-in's check
// asks no store, so it never fails and names no error.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
}
