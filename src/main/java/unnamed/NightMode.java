/*
 * Three night mode choices, with no fields or behaviour of their own.
 */
package unnamed;

public enum NightMode
{
    NIGHT_ON,
    NIGHT_OFF,
    NIGHT_AUTO;
}
