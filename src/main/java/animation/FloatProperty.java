package animation;

/**
 * Reads and writes a float value on a given object.
 */
public abstract class FloatProperty {

    public FloatProperty(String name) {

    }

    /**
     * Sets the value of this property on <code>object</code>.
     */
    public abstract void set(Object object, float value);

    /**
     * Returns the value of this property on <code>target</code>.
     */
        public abstract float get(Object target);
}
