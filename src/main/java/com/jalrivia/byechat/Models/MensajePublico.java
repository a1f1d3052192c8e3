/*
 * Bean for a public chat message: the writer's id and name plus the text. It is rebuilt from
 * snapshots through the no-argument constructor and setters. Because the three int display fields
 * have public getters, writing this object with setValue would store them as well.
 */
package com.jalrivia.byechat.Models;

public class MensajePublico {
    private String idUsuario;
    private String nombre;
    private String mensaje;
    // Solo para mostrar el mensaje: los asigna MensajePublicoAdapter.
    private int textColorNombre;
    private int typeface;
    private int backgroundColor;

    public MensajePublico() {
    }

    /**
     * Creates a new message with only its content; the display fields stay at 0 here.
     */
    public MensajePublico(String idUsuario, String nombre, String mensaje) {
        this.idUsuario = idUsuario;
        this.nombre = nombre;
        this.mensaje = mensaje;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getTextColorNombre() {
        return textColorNombre;
    }

    public void setTextColorNombre(int textColorNombre) {
        this.textColorNombre = textColorNombre;
    }

    public int getTypeface() {
        return typeface;
    }

    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
