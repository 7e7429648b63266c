/*
 * Bean-validation check that an Integer is one of the values listed on its InInt constraint. Null
 * passes, so presence must be enforced separately. With values {0, 1}, the input 2 fails.
 */
package dalladex.lib;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class InConstraintValidator implements ConstraintValidator<InInt, Integer> {
	private int[] allowedValues;

	@Override
	public final void initialize(final InInt constraint) {
		allowedValues = constraint.values();
	}

	@Override
	public final boolean isValid(final Integer isActive, final ConstraintValidatorContext context) {
		if (isActive == null) {
			return true;
		}

		for (final int val : allowedValues) {
			// The allowed int is boxed and compared with equals, so values match by number, not by
			// object identity.
			if (Integer.valueOf(val).equals(isActive)) {
				return true;
			}
		}
		return false;
	}
}
