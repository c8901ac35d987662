/*
 * Lists the check families that CheckData can name; TRIGGER is the only one.
 */
package ret.tawny.truthful.checks.api.data;

/** The families of checks. */
public enum CheckType {
    TRIGGER
}
