package pt.bratevex.dif.reporting.engine.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation that defines the identification
 * of a report template property.
 */
@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ReportTemplateContextID {
    /**
     * Don't use any special symbols, just the name
     * of the variable
     */
    public String value();
}
