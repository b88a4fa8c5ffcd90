/*
 * Wraps one float value, given at construction and changeable later through the setter.
 */
package bell.ai.cloud.english.js.entity;

public class JSValue {
    private float value;
    public JSValue(float value) {
        this.value = value;
    }
    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
