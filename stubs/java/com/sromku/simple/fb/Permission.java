// Stand-in for the Simple Facebook library (not served here; it wraps a sign-in service).
package com.sromku.simple.fb;

public enum Permission {
    EMAIL
}
