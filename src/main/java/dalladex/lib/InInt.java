/*
 * Declares a Bean Validation constraint checked by InConstraintValidator. It can be placed on
 * fields, methods and parameters, and is kept at run time so the validator can read it.
 */
package dalladex.lib;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated Integer must be one of values (null passes).
 */
@Documented
@Constraint(validatedBy = InConstraintValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface InInt {
    int[] values();
    String message() default "value is not allowed";
    // groups and payload are the members every Bean Validation constraint must declare.
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
