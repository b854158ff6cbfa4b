package bratania.android.underdogs;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a parameter key (such as an Intent extra name): its direction and the types of its value.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Param {

    /**
     * Direction of a parameter.
     */
    enum Type {
        /** Given to the receiver. */
        INPUT,
        /** Given back by the receiver. */
        OUTPUT,
        /** Both given and given back. */
        IN_OUT
    }

    /**
     * @return the direction of the parameter.
     */
    Type type() default Type.INPUT;

    /**
     * @return the accepted types of the value.
     */
    Class<?>[] dataTypes() default {};
}
