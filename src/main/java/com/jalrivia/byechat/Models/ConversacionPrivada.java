/*
 * Summary of one private conversation as seen from the other participant: their id, name, age and
 * gender, plus the last message text. Only ultimoMensaje has a setter, so a listed conversation
 * can show a newer message without rebuilding the rest.
 */
package com.jalrivia.byechat.Models;

public class ConversacionPrivada {
    private String idUsuarioRemitente;
    private String nombreRemitente;
    private int edadRemitente;
    private String generoRemitente;
    private String ultimoMensaje;

    public ConversacionPrivada(String idUsuarioRemitente, String nombreRemitente, int edadRemitente,
                               String generoRemitente, String ultimoMensaje) {
        this.idUsuarioRemitente = idUsuarioRemitente;
        this.nombreRemitente = nombreRemitente;
        this.edadRemitente = edadRemitente;
        this.generoRemitente = generoRemitente;
        this.ultimoMensaje = ultimoMensaje;
    }

    public String getIdUsuarioRemitente() {
        return idUsuarioRemitente;
    }

    public String getNombreRemitente() {
        return nombreRemitente;
    }

    public int getEdadRemitente() {
        return edadRemitente;
    }

    public String getGeneroRemitente() {
        return generoRemitente;
    }

    public String getUltimoMensaje() {
        return ultimoMensaje;
    }

    public void setUltimoMensaje(String ultimoMensaje) {
        this.ultimoMensaje = ultimoMensaje;
    }
}
