/*
 * Holds the application's contact email address as a shared constant.
 */
package io.telrenix.tursimo.utilities;

public class Constants
{
    public static final String INFO_EMAIL = "contact@project.example";
}
