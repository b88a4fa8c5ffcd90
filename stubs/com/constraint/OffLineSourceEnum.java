// Stand-in for the SingSound speech engine's com.constraint.OffLineSourceEnum (the engine is not
// served by any registry and is not rebuilt): the offline resource language; the app sets English.
package com.constraint;

public enum OffLineSourceEnum {
    SOURCE_EN
}
