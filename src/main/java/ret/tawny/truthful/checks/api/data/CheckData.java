package ret.tawny.truthful.checks.api.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a check: its family and its letter within the family (TriggerA is TRIGGER, 'A'). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckData {

    /** The check's letter within its family. */
    char order();

    /** The check's family. */
    CheckType type();
}
