/*
 * Bean Validation check that a map holds every key listed in its ContainsKeys annotation;
 * initialize must run first so that the keys are set.
 */
package dalladex.lib;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ContainsKeysValidator implements ConstraintValidator<ContainsKeys, Map<?, ?>> {
    private String[] keys;

    @Override
    public void initialize(ContainsKeys containsKeys) {
        this.keys = containsKeys.values();
    }

    @Override
    public boolean isValid(Map<?, ?> map, ConstraintValidatorContext constraintValidatorContext) {
        // A null map passes, which leaves null handling to other constraints.
        if (map == null) return true;

        for (String key : keys) {
            if (!map.containsKey(key)) return false;
        }

        return true;
    }
}
