/*
 * Renders a private conversation's messages in a RecyclerView with three row kinds: messages sent
 * by the signed-in user, messages whose sender id is "byechat" (blocked-user layout), and all
 * others as received. Messages are appended with addMensaje; getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder delegates to that holder's
 * bind. Type 1 messages show text, and other types show an image loaded from the local file
 * returned by ConversacionPrivadaActivity.archivoImagen, with a spinner until it is ready. Tapping
 * a ready image opens ImagenCompletaConversacionActivity with the file path, the image's screen
 * bounds and a sender label.
 */
package com.jalrivia.byechat.Adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.jalrivia.byechat.Activities.ConversacionPrivadaActivity;
import com.jalrivia.byechat.Activities.ImagenCompletaConversacionActivity;
import com.jalrivia.byechat.Models.MensajePrivado;
import com.jalrivia.byechat.R;
import com.jalrivia.byechat.Util.SqaureImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MensajePrivadoAdapter extends RecyclerView.Adapter{

    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_MESSAGE_USER_BLOCKED = 3;
    /**
     * Bundle keys under which captureValues stores the tapped image's screen position and size for
     * the full-image screen.
     */
    private static String PROPNAME_SCREENLOCATION_LEFT = "rsspace:location:left";
    private static String PROPNAME_SCREENLOCATION_TOP = "rsspace:location:top";
    private static String PROPNAME_WIDTH = "rsspace:width";
    private static String PROPNAME_HEIGHT = "rsspace:height";

    private Context context;
    public List<MensajePrivado> listMensajesPrivados;
    /**
     * Uid of the signed-in user, read once at construction; it stays null if nobody was signed in
     * then, and getItemViewType compares every sender against it.
     */
    private String idUsuarioActual;
    private FirebaseAuth mAuth;

    public MensajePrivadoAdapter(@NonNull Context c) {
        context = c;
        listMensajesPrivados = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        if(mAuth.getCurrentUser() != null){
            idUsuarioActual = mAuth.getCurrentUser().getUid();
        }
    }


    /**
     * Finds a message by image file name; the full scan overwrites each match, so the last
     * matching index is returned, or -1 if none matches.
     */
    public int getMensajePosition(String nombreImagen){
        int position = -1;
        for(int i = 0; i < listMensajesPrivados.size();i++){
            if(nombreImagen.equals(listMensajesPrivados.get(i).getNombreImagen())){
                position = i;
            }
        }
        return  position;
    }

    public void addMensaje(MensajePrivado mensajePrivado){
        listMensajesPrivados.add(mensajePrivado);
        notifyItemInserted(listMensajesPrivados.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The current-user check runs first, so the user's own messages are always "sent" before
        // the "byechat" check is reached; anything else counts as received.
        if(idUsuarioActual.equals(listMensajesPrivados.get(position).getIdUsuarioRemitente())){
            return VIEW_TYPE_MESSAGE_SENT;
        }else if(listMensajesPrivados.get(position).getIdUsuarioRemitente().equals("byechat")){
            return VIEW_TYPE_MESSAGE_USER_BLOCKED;
        }else{
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_MESSAGE_SENT){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mensaje_privado_enviado, parent, false);
            return new EnviadoMensajeHolder(view);
        }else if(viewType == VIEW_TYPE_MESSAGE_RECEIVED){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mensaje_privado_recibido, parent, false);
            return new RecibidoMensajeHolder(view);
        }else if(viewType == VIEW_TYPE_MESSAGE_USER_BLOCKED){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mensaje_usuario_bloqueado, parent, false);
            return new UsuarioBloqueadoText(view);
        }
        // Reached only for a view type other than the three constants.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MensajePrivado mensajePrivado = listMensajesPrivados.get(position);

        // Dispatches on the holder's own type, which is the type getItemViewType gave for this
        // position, so each cast matches the holder onCreateViewHolder built.
        switch (holder.getItemViewType()){
            case VIEW_TYPE_MESSAGE_SENT:
                ((EnviadoMensajeHolder) holder).bind(mensajePrivado);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((RecibidoMensajeHolder) holder).bind(mensajePrivado);
                break;
            case VIEW_TYPE_MESSAGE_USER_BLOCKED:
                ((UsuarioBloqueadoText) holder).bind(mensajePrivado);
                break;
            default:

        }
    }

    private class EnviadoMensajeHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        SqaureImageView messageImage;
        ProgressBar progressBarMessageImage;

        EnviadoMensajeHolder( View v) {
            super(v);
            messageImage = v.findViewById(R.id.mensajeImagenEnviado);
            progressBarMessageImage = v.findViewById(R.id.progressBarImagenEnviado);
            messageImage.layout(0,0,0,0);
            messageText = v.findViewById(R.id.text_message_body);
        }

        void bind(final MensajePrivado mensajePrivado) {

            // Type 1 is text and every other type is handled as an image; both branches set all
            // three views' visibility because holders are reused between text and image rows.
            if(mensajePrivado.getTipoMensaje() == 1){

                messageText.setVisibility(View.VISIBLE);
                messageImage.setVisibility(View.GONE);
                progressBarMessageImage.setVisibility(View.GONE);
                messageText.setText(mensajePrivado.getMensaje());

            }else{

                messageText.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);
                progressBarMessageImage.setVisibility(View.VISIBLE);
                // Tints the spinner's indeterminate drawable white by multiplying its colours.
                progressBarMessageImage.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


                // Clears any picture left over from the message this recycled holder showed
                // before.
                messageImage.setImageDrawable(null);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                // Image width is the screen width minus about 30 percent: for 1080 px, 1080/4 =
                // 270 plus 1080/20 = 54 gives 324, leaving 756 px.
                int radio = (width/4 + width/20);
                width = width - radio;
                messageImage.getLayoutParams().width = width;

                File file = ConversacionPrivadaActivity.archivoImagen(mensajePrivado);
                final String path = file.getAbsolutePath();
                // A sent image whose URL is still "cargando" shows only the spinner and gets no
                // click listener; any other URL loads the local file and makes it clickable.
                if(!mensajePrivado.getUrlImagen().equals("cargando")){
                    progressBarMessageImage.setVisibility(View.GONE);
                    messageImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppCompatActivity activity = getActivity(view);
                            Intent intent = new Intent(view.getContext(), ImagenCompletaConversacionActivity.class);
                            intent.putExtra("URL_IMAGEN", path);
                            // Adds the thumbnail's screen left, top, width and height so the next
                            // screen receives its bounds.
                            intent.putExtras(captureValues(messageImage));
                            if (activity != null)
                                intent.putExtra("USUARIO_REMITENTE_IMAGEN", "Tú");
                            view.getContext().startActivity(intent);
                            if (activity != null) {
                                // Zero animation resources suppress the default window transition
                                // when the image screen opens.
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                    });
                    // Decodes the image at 600 by 600 pixels from the local file rather than from
                    // the remote URL.
                    Glide.with(context).load(file).override(600,600).into(messageImage);
                }
            }
        }
    }

    private class RecibidoMensajeHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        SqaureImageView messageImage;
        ProgressBar progressBarMessageImage;

        RecibidoMensajeHolder(View v) {
            super(v);
            messageText = v.findViewById(R.id.text_message_body);
            messageImage = v.findViewById(R.id.mensajeImagenRecibido);
            progressBarMessageImage = v.findViewById(R.id.progressBarImagenRecibido);
            messageImage.layout(0,0,0,0);
        }

        void bind(final MensajePrivado mensajePrivado) {

            if(mensajePrivado.getTipoMensaje() == 1){
                messageText.setVisibility(View.VISIBLE);
                messageImage.setVisibility(View.GONE);
                progressBarMessageImage.setVisibility(View.GONE);
                messageText.setText(mensajePrivado.getMensaje());

            }else{
                messageText.setVisibility(View.GONE);
                messageImage.setVisibility(View.VISIBLE);
                progressBarMessageImage.setVisibility(View.VISIBLE);
                progressBarMessageImage.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


                messageImage.setImageDrawable(null);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int radio = (width/4 + width/20);
                width = width - radio;
                messageImage.getLayoutParams().width = width;

                File file = ConversacionPrivadaActivity.archivoImagen(mensajePrivado);
                final String path = file.getAbsolutePath();
                // A received image stays a spinner until the message is marked downloaded; only
                // then is the file loaded and made clickable.
                if(mensajePrivado.isImagenDescargada()){
                    progressBarMessageImage.setVisibility(View.GONE);
                    messageImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppCompatActivity activity = getActivity(view);
                            Intent intent = new Intent(view.getContext(), ImagenCompletaConversacionActivity.class);
                            intent.putExtra("URL_IMAGEN", path);
                            intent.putExtras(captureValues(messageImage));
                            if (activity != null)
                                intent.putExtra("USUARIO_REMITENTE_IMAGEN", activity.getSupportActionBar().getTitle());
                            view.getContext().startActivity(intent);
                            if (activity != null) {
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                    });
                    Glide.with(context).load(file).override(600,600).into(messageImage);
                }
            }
        }
    }

    private class UsuarioBloqueadoText extends RecyclerView.ViewHolder{
        TextView messageText;

        UsuarioBloqueadoText(View v) {
            super(v);
            messageText = v.findViewById(R.id.text_message_body_usuario_bloqueado);
        }

        void bind(final MensajePrivado mensajePrivado) {
            // Shows only the message text, whatever the message's type.
            messageText.setText(mensajePrivado.getMensaje());
        }
    }

    /**
     * Records the view's on-screen position from getLocationOnScreen (index 0 is x, index 1 is y),
     * together with its current width and height.
     */
    private Bundle captureValues(@NonNull View view) {
        Bundle bundle = new Bundle();
        int[] screenLocation = new int[2];
        view.getLocationOnScreen(screenLocation);

        bundle.putInt(PROPNAME_SCREENLOCATION_LEFT, screenLocation[0]);
        bundle.putInt(PROPNAME_SCREENLOCATION_TOP, screenLocation[1]);
        bundle.putInt(PROPNAME_WIDTH, view.getWidth());
        bundle.putInt(PROPNAME_HEIGHT, view.getHeight());
        return bundle;
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an AppCompatActivity is found;
     * returns null once a context that is not a wrapper is reached without finding one.
     */
    private AppCompatActivity getActivity(View v){
        Context context = v.getContext();
        while (context instanceof ContextWrapper){
            if (context instanceof AppCompatActivity)
                return (AppCompatActivity) context;
            else
                context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return listMensajesPrivados.size();
    }

    /**
     * Returns the same list instance the adapter renders, so changes made through it appear only
     * after a notify call.
     */
    public List<MensajePrivado> getListMensajesPrivados() {
        return listMensajesPrivados;
    }

    /**
     * Swaps the backing list reference without notifying the RecyclerView.
     */
    public void setListMensajesPrivados(List<MensajePrivado> listMensajesPrivados) {
        this.listMensajesPrivados = listMensajesPrivados;
    }
}
