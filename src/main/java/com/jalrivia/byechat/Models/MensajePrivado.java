/*
 * Bean for one private message as stored in the database and shown in the chat list. The public
 * no-argument constructor and getter/setter pairs let Firebase's getValue(MensajePrivado.class)
 * rebuild it from a snapshot. Text messages fill mensaje. Image messages leave mensaje null and
 * use the four image fields instead.
 */
package com.jalrivia.byechat.Models;

public class MensajePrivado {
    private String idUsuarioRemitente;
    private String mensaje;
    // 1 texto, 2 imagen.
    private int tipoMensaje;
    /**
     * Holds "cargando" until the upload's download URL is written into both copies.
     */
    private String urlImagen;
    /**
     * File name without extension, shared by the local file and the storage path.
     */
    private String nombreImagen;
    private String tipoImagen;
    /**
     * False for new messages; the receiver sets it to true after its download completes.
     */
    private boolean imagenDescargada;

    public MensajePrivado() {
    }

    public MensajePrivado(String idUsuarioRemitente, String mensaje, int tipoMensaje) {
        this.idUsuarioRemitente = idUsuarioRemitente;
        this.mensaje = mensaje;
        this.tipoMensaje = tipoMensaje;
    }

    public String getIdUsuarioRemitente() {
        return idUsuarioRemitente;
    }

    public void setIdUsuarioRemitente(String idUsuarioRemitente) {
        this.idUsuarioRemitente = idUsuarioRemitente;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getTipoMensaje() {
        return tipoMensaje;
    }

    public void setTipoMensaje(int tipoMensaje) {
        this.tipoMensaje = tipoMensaje;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getNombreImagen() {
        return nombreImagen;
    }

    public void setNombreImagen(String nombreImagen) {
        this.nombreImagen = nombreImagen;
    }

    public String getTipoImagen() {
        return tipoImagen;
    }

    public void setTipoImagen(String tipoImagen) {
        this.tipoImagen = tipoImagen;
    }

    public boolean isImagenDescargada() {
        return imagenDescargada;
    }

    public void setImagenDescargada(boolean imagenDescargada) {
        this.imagenDescargada = imagenDescargada;
    }
}
