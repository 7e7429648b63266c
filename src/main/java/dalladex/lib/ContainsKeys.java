/*
 * Declares a Bean Validation constraint checked by ContainsKeysValidator; it applies to fields,
 * methods and parameters and is retained at runtime so the validator can read the required keys.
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
 * The annotated Map must hold every key in values (null passes).
 */
@Documented
@Constraint(validatedBy = ContainsKeysValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContainsKeys {
    // Keys that the validated map must contain.
    String[] values();
    String message() default "required keys are missing";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};
}
