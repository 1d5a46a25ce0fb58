/*
 * Holds fixed Spanish display strings for the sign-up, sign-in and profile form screens.
 */
package com.melvoza.mingle.util;

public class Spanish_words {

    /**
     * Each of these static final literals is a compile-time constant, so it is inlined into any
     * class that reads it.
     */
    public static final String SIGN_UP = "Regístrate";
    public static final String SIGN_UP_NOW = "Registrese Hoy";
    public static final String SIGN_IN = "Ingresar";
    public static final String ALREADY_HAVE_ACCOUNT = "¿Ya tiene cuenta min.gle ?";
    public static final String LOGIN_NOW = "Inicia sesión ahora";

    public static final String NOT_A_MEMBER = "No es un miembro ?";
    public static final String FORGOT_PWD = "¿Olvidaste tu contraseña?";

    public static final String FUL_NAME = "Nombre completo";
    public static final String EMAIL = "Identificación de correo";
    public static final String PASSWORD = "Clave";
    public static final String BIRTHDAY = "Cumpleaños";
    public static final String MALE = "hombre";
    public static final String FEMALE = "Mujer";

}
