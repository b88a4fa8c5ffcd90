// Stand-in for the SingSound speech engine's com.constraint.CoreProvideTypeEnum (the engine is not
// served by any registry and is not rebuilt): where scoring runs; the app uses the cloud.
package com.constraint;

public enum CoreProvideTypeEnum {
    CLOUD
}
