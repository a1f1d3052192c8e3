/*
 * Record of a signed-in user kept under "UsuariosConectados"/id: identity, profile, device token
 * and three flags. LoginActivity writes it with the full constructor. ConversacionPrivadaActivity
 * reads it back through the empty constructor and setters to set its title and to decide whether
 * private messages may be sent. LoginActivity stores notificacionesActivadas as false whenever
 * chatPrivadoActivado is false.
 */
package com.jalrivia.byechat.Models;

public class UsuarioConectado {
    private String idUsuario;
    private String nombreUsuario;
    private String genero;
    private int edad;
    /**
     * Device registration token from FirebaseInstanceId at login; it can be null if no token was
     * available yet.
     */
    private String tokenDevice;
    /**
     * LoginActivity writes true here when the user enters.
     */
    private boolean online;
    private boolean notificacionesActivadas;
    /**
     * When false, ConversacionPrivadaActivity does not send to this user and shows a local notice
     * instead.
     */
    private boolean chatPrivadoActivado;

    public UsuarioConectado() {
    }

    // Fila que solo lleva un nombre, como "adview" en UsuarioConectadoAdapter.
    public UsuarioConectado(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public UsuarioConectado(String idUsuario, String nombreUsuario, String genero, int edad, String tokenDevice,
                            boolean online, boolean notificacionesActivadas, boolean chatPrivadoActivado) {
        this.idUsuario = idUsuario;
        this.nombreUsuario = nombreUsuario;
        this.genero = genero;
        this.edad = edad;
        this.tokenDevice = tokenDevice;
        this.online = online;
        this.notificacionesActivadas = notificacionesActivadas;
        this.chatPrivadoActivado = chatPrivadoActivado;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public int getEdad() {
        return edad;
    }

    public void setEdad(int edad) {
        this.edad = edad;
    }

    public String getTokenDevice() {
        return tokenDevice;
    }

    public void setTokenDevice(String tokenDevice) {
        this.tokenDevice = tokenDevice;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isNotificacionesActivadas() {
        return notificacionesActivadas;
    }

    public void setNotificacionesActivadas(boolean notificacionesActivadas) {
        this.notificacionesActivadas = notificacionesActivadas;
    }

    public boolean isChatPrivadoActivado() {
        return chatPrivadoActivado;
    }

    public void setChatPrivadoActivado(boolean chatPrivadoActivado) {
        this.chatPrivadoActivado = chatPrivadoActivado;
    }
}
