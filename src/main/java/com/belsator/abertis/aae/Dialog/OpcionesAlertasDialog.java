package com.belsator.abertis.aae.Dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsator.abertis.aae.Model.AlertaRecorregut;
import com.belsator.abertis.aae.R;
import com.belsator.abertis.aae.REST.AbertisRESTService;
import com.belsator.abertis.aae.fragment.MisAlertasListTabFragment;
import com.belsator.abertis.aae.preferences.AppPreferences;
import com.belsator.abertis.aae.utils.StringUtils;

/***
 * <p/>
 * Clase del dialog con las opciones de las alertas.
 */
public class OpcionesAlertasDialog extends StylingDialog {

    /**
     * Lets the anonymous listeners below dismiss this dialog.
     */
    private OpcionesAlertasDialog self = this;

    /**
     * ESTAT_DESACTIVAT is compared with getEstat(). The chars are the tipus codes sent to
     * newAlert.
     */
    private static final String ESTAT_DESACTIVAT = "D";
    private static final char DESACTIVAT = 'D';
    private static final char PUNTUAL = 'P';
    private static final char SETMANAL = 'S';

    private final AlertaRecorregut alerta;
    private final MisAlertasListTabFragment mCallBack;
    private final Intent intentMisAlertas;
    private final Context context;

    /***
     * Constructor.
     *
     * @param context         Contexto de la aplicación.
     * @param alerta          Alerta que tenemos seleccionada.
     * @param nombreRecorrido Nombre del recorrido.
     * @param callback        Clase que nos comunica con le fragment princial que contiene todo.
     * @param intentMisAlertas Intent donde se deja la alerta a modificar.
     */
    public OpcionesAlertasDialog(final Context context, final AlertaRecorregut alerta, final String nombreRecorrido,
                                 final MisAlertasListTabFragment callback, final Intent intentMisAlertas) {
        super(context, R.layout.dialog_opciones_alertas);
        this.alerta = alerta;
        mCallBack = callback;
        this.intentMisAlertas = intentMisAlertas;
        this.context = context;

        // A null, empty or blank name keeps the title text from the layout.
        if (StringUtils.isNotEmptyTrim(nombreRecorrido)) {
            ((TextView) findViewById(R.id.TextViewDialogOpcionesAlertas)).setText(nombreRecorrido);
        }

        // A null alerta counts as active, so Desactivar is shown. When alerta is set, getEstat()
        // must not be null.
        boolean esAlertaDesactivada = (alerta != null && alerta.getEstat().equals(ESTAT_DESACTIVAT));

        initBtnModificar();
        // Activar and Desactivar are opposite cases of the same flag, so exactly one of them stays
        // visible.
        initDesactivar(esAlertaDesactivada);
        initActivar(esAlertaDesactivada);
        initEliminar();
    }

    /***
     * Inicializa el botón eliminar.
     */
    private void initEliminar() {
        final LinearLayout opcionEliminar = (LinearLayout) findViewById(R.id.optEliminar);
        opcionEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                preguntarEliminar();
            }
        });
    }

    /***
     * Inicializa el botón activar.
     *
     * @param alertaDesactivada Indica si la alerta está activada o no.
     */
    private void initActivar(final boolean alertaDesactivada) {
        final LinearLayout opcionActivar = (LinearLayout) findViewById(R.id.optActivar);
        if (alertaDesactivada) {
            opcionActivar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    preguntarActivar();
                }
            });
        } else {
            opcionActivar.setVisibility(View.GONE);
        }
    }

    /***
     * Inicializa el botón desactivar.
     *
     * @param alertaDesactivada Indica si la alerta está activada o no.
     */
    private void initDesactivar(final boolean alertaDesactivada) {
        final LinearLayout opcionDesactivar = (LinearLayout) findViewById(R.id.optDescativar);
        if (!alertaDesactivada) {
            opcionDesactivar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    preguntarDesactivar();
                }
            });
        } else {
            opcionDesactivar.setVisibility(View.GONE);
        }
    }

    /***
     * Muestra la pregunta de activar la alerta.
     */
    private void preguntarActivar() {
        // Swaps the options list for a confirmation panel inside the same dialog.
        // setOnClickListener replaces the earlier listener, so opening the panel again does not
        // stack handlers.
        final LinearLayout llOptiones = (LinearLayout) findViewById(R.id.OpcionesDialogOpcionesAlertas);
        llOptiones.setVisibility(View.GONE);
        final LinearLayout llPregunta = (LinearLayout) findViewById(R.id.OpcionesDialogActivarAlerta);
        llPregunta.setVisibility(View.VISIBLE);
        final Button btnPositivo = (Button) findViewById(R.id.positive_activar_btn);
        btnPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // alerta must be non-null here, because activarAlerta reads its fields directly.
                activarAlerta(alerta);
                llOptiones.setVisibility(View.VISIBLE);
                llPregunta.setVisibility(View.GONE);
            }
        });
        final Button btnNegativo = (Button) findViewById(R.id.negative_activar_btn);
        btnNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                llOptiones.setVisibility(View.VISIBLE);
                llPregunta.setVisibility(View.GONE);
                // Cancelling restores the options list and then closes the whole dialog, not just
                // the panel.
                self.dismiss();
            }
        });
    }

    /***
     * Muestra la pregunta de desactivar la alerta
     */
    private void preguntarDesactivar() {
        final LinearLayout llOptiones = (LinearLayout) findViewById(R.id.OpcionesDialogOpcionesAlertas);
        llOptiones.setVisibility(View.GONE);
        final LinearLayout llPregunta = (LinearLayout) findViewById(R.id.OpcionesDialogDesactivarAlerta);
        llPregunta.setVisibility(View.VISIBLE);
        final Button btnPositivo = (Button) findViewById(R.id.positive_desactivar_btn);
        btnPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // alerta must be non-null here, because desactivarAlerta reads its fields
                // directly.
                desactivarAlerta(alerta);
                llOptiones.setVisibility(View.VISIBLE);
                llPregunta.setVisibility(View.GONE);
            }
        });
        final Button btnNegativo = (Button) findViewById(R.id.negative_desactivar_btn);
        btnNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                llOptiones.setVisibility(View.VISIBLE);
                llPregunta.setVisibility(View.GONE);
                self.dismiss();
            }
        });
    }

    /***
     * Muestra el dialog pidiendo si estamos seguros de querer eliminar esta alerta.
     */
    private void preguntarEliminar() {
        final LinearLayout llOptiones = (LinearLayout) findViewById(R.id.OpcionesDialogOpcionesAlertas);
        llOptiones.setVisibility(View.GONE);
        final LinearLayout llPregunta = (LinearLayout) findViewById(R.id.OpcionesDialogEliminarAlerta);
        llPregunta.setVisibility(View.VISIBLE);
        final Button btnPositivo = (Button) findViewById(R.id.positive_eliminar_btn);
        btnPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With a null alerta, confirming only restores the options list and the dialog
                // stays open.
                if (alerta != null) {
                    eliminarAlerta(alerta);
                }

                llOptiones.setVisibility(View.VISIBLE);
                llPregunta.setVisibility(View.GONE);
            }
        });
        final Button btnNegativo = (Button) findViewById(R.id.negative_eliminar_btn);
        btnNegativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                llOptiones.setVisibility(View.VISIBLE);
                llPregunta.setVisibility(View.GONE);
                self.dismiss();
            }
        });
    }

    /***
     * Inicializa el botón modificar.
     * Va a la pestaña de crear alerta con los datos de esta alerta para modificarla y después enviarla.
     */
    private void initBtnModificar() {
        final LinearLayout opcionModificar = (LinearLayout) findViewById(R.id.optModificar);
        opcionModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The alerta and the ACTION_MODIFY_ALERTA action are left on the shared intent
                // before switching to the create tab.
                dismiss();
                intentMisAlertas.putExtra("alerta", alerta);
                intentMisAlertas.setAction("ACTION_MODIFY_ALERTA");
                mCallBack.getCallBacks().changeTabCrear();
            }
        });
    }

    /**
     * Envía la alerta al servidor para actualizarla y activarla.
     *
     * @param alerta Alerta que queremos activar.
     */
    private void activarAlerta(final AlertaRecorregut alerta) {
        // Miramos si el parametro de la hora está informado o no.
        String hora = "";
        // Null fields become empty strings, because "" + null would send the text "null". Example:
        // a null getSetmHora() gives hora "" rather than "null".
        if (alerta.getSetmHora() != null) {
            hora = alerta.getSetmHora() + "";
        }

        // Miramos si el parametro de la data puntual está informado o no.
        String data = "";
        if (alerta.getPuntualData() != null) {
            data = alerta.getPuntualData() + "";
        }

        // Miramos si el parametro del "dia de la semana" está informado o no.
        String dia = "";
        if (alerta.getSetmDia() != null) {
            dia = alerta.getSetmDia();
        }

        // Miramos si el parametro del "pasX" está informado o no.
        String pasX = "";
        if (alerta.getPasX() != null) {
            pasX = alerta.getPasX() + "";
        }

        // Miramos si el parametro del "pasY" está informado o no.
        String pasY = "";
        if (alerta.getPasY() != null) {
            pasY = alerta.getPasY() + "";
        }

        // Miramos si el parametro del "pasNom" está informado o no.
        String pasNom = "";
        if (alerta.getPasNom() != null) {
            pasNom = alerta.getPasNom();
        }

        // May be null, as getUser says. It is passed to the server as is.
        final String user = getUser();

        int tipus;
        // A puntual date takes precedence over a weekly hour. With neither set, no request is
        // made; the alerta goes to the create tab to be completed and the dialog closes.
        if (alerta.getPuntualData() != null) {
            //Puntual
            tipus = PUNTUAL;
        } else if (alerta.getSetmHora() != null) {
            //Setmanal
            tipus = SETMANAL;

        } else {

            intentMisAlertas.putExtra("alerta", alerta);
            intentMisAlertas.setAction("ACTION_MODIFY_ALERTA");

            mCallBack.getCallBacks().changeTabCrear();

            self.dismiss();
            return;

        }

        final LinearLayout lProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgressOptActivar);
        lProgress.setVisibility(View.VISIBLE);
        String nombre = alerta.getAlias();

        String token = AppPreferences.getToken(context);

        // Activating and deactivating both go through newAlert with the same id. Only tipus
        // differs: P or S here, D in desactivarAlerta. The int tipus holds a char code, so it is
        // cast back.
        AbertisRESTService.newAlert(context, token, user, nombre, "" + alerta.getId(), (char) tipus,
                "" + alerta.getIniciX(), "" + alerta.getIniciY(), alerta.getIniciNom(),
                "" + alerta.getSortidaX(), "" + alerta.getSortidaY(), alerta.getSortidaNom(),
                dia, hora, pasX, pasY, pasNom, data,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(final int resultCode, final Bundle resultData) {

                        // Only 200 is handled. Any other code hides the progress bar and leaves
                        // the dialog open, with no message.
                        lProgress.setVisibility(View.GONE);
                        switch (resultCode) {
                            case 200:
                                try {
                                    String resultado = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                    lProgress.setVisibility(View.GONE);

                                    // Closes the dialog first, then reloads the alert list in the
                                    // fragment.
                                    self.dismiss();

                                    //TODO comprobar resultdo

                                    mCallBack.refresh();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;

                        }
                    }
                }
        );
    }

    /**
     * Envía la alerta al servidor con los parametros necesarios para desactivarla.
     *
     * @param alerta La alerta que queremos desactivar.
     */
    private void desactivarAlerta(final AlertaRecorregut alerta) {

        // Miramos si el parametro de la hora está informado o no.
        String hora = "";
        if (alerta.getSetmHora() != null) {
            hora = alerta.getSetmHora() + "";
        }

        // Miramos si el parametro de la data puntual está informado o no.
        String data = "";
        if (alerta.getPuntualData() != null) {
            data = alerta.getPuntualData() + "";
        }

        // Miramos si el parametro del "dia de la semana" está informado o no.
        String dia = "";
        if (alerta.getSetmDia() != null) {
            dia = alerta.getSetmDia();
        }

        // Miramos si el parametro del "pasX" está informado o no.
        String pasX = "";
        if (alerta.getPasX() != null) {
            pasX = alerta.getPasX() + "";
        }

        // Miramos si el parametro del "pasY" está informado o no.
        String pasY = "";
        if (alerta.getPasY() != null) {
            pasY = alerta.getPasY() + "";
        }

        // Miramos si el parametro del "pasNom" está informado o no.
        String pasNom = "";
        if (alerta.getPasNom() != null) {
            pasNom = alerta.getPasNom();
        }

        final String user = getUser();


        // Same request as activarAlerta but always with tipus D. No schedule check is needed,
        // because no tab switch can happen here.
        final LinearLayout lProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgressOptDesactivar);
        lProgress.setVisibility(View.VISIBLE);

        String nombre = alerta.getAlias();

        String token = AppPreferences.getToken(context);
        AbertisRESTService.newAlert(context, token, user, nombre, "" + alerta.getId(), DESACTIVAT,
                "" + alerta.getIniciX(), "" + alerta.getIniciY(), alerta.getIniciNom(),
                "" + alerta.getSortidaX(), "" + alerta.getSortidaY(), alerta.getSortidaNom(),
                dia, hora, pasX, pasY, pasNom, data,
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(final int resultCode, final Bundle resultData) {

                        // Only 200 is handled. Other codes hide the progress bar and leave the
                        // dialog open.
                        lProgress.setVisibility(View.GONE);
                        switch (resultCode) {
                            case 200:
                                try {
                                    String resultado = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                    lProgress.setVisibility(View.GONE);

                                    self.dismiss();

                                    //TODO comprobar resultdo

                                    mCallBack.refresh();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;

                        }
                    }
                }
        );
    }

    /***
     * Método para eliminar la alerta del servidor.
     *
     * @param alerta Alerta que queremos eliminar.
     */
    private void eliminarAlerta(final AlertaRecorregut alerta) {
        final LinearLayout lProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgressOptEliminar);
        lProgress.setVisibility(View.VISIBLE);

        final String token = AppPreferences.getToken(context);

        // The delete is identified only by the alerta id, together with the token and user.
        AbertisRESTService.deleteAlertes(context, token, getUser(), alerta.getId(),
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(final int resultCode, final Bundle resultData) {

                        // Only 200 closes the dialog and refreshes the list. Other codes hide the
                        // progress bar and leave the dialog open.
                        lProgress.setVisibility(View.GONE);
                        switch (resultCode) {
                            case 200:
                                try {
                                    final String resultadoGSON = resultData.getString("com.belsator.abertis.aae.REST_RESULT");
                                    lProgress.setVisibility(View.GONE);
                                    dismiss();
                                    mCallBack.refresh();

                                    Gson gson = new Gson();
                                    if (StringUtils.isNotEmpty(resultadoGSON)) {
                                        //TODO comprobar resultdo
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    /***
     * Método para obtener el usuario de la aplicación.
     *
     * @return String con el usuario o null.
     */
    private String getUser() {
        // Read from preferences on every call, so it reflects the current login.
        return AppPreferences.getUserId(context);
    }
}
