/*
 * Builds a wizard page where the user records how the payment of a Recap was made (local or
 * abroad, the country paid to, whether a double-taxation treaty applies, and whether it is subject
 * to withholding by the legal rule), plus the withholding voucher details. The caller sets the
 * Recap with setModeloDatos and builds the option lists with inicializarModeloValores before
 * createControl runs. createControl builds the SWT widgets, binds most of them to the Recap
 * through JFace data binding and then calls procesarModeloDatos. procesarModeloDatos copies the
 * stored codes into the combos, enables controls by annex version and payment type, and registers
 * a validation listener so page completion follows later edits. Combo and checkbox listeners write
 * straight into the model, and the emission date is kept in step by hand because it has no
 * binding.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresPagoLocal;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Acts both as a view of a Recap (setModeloDatos, procesarModeloDatos) and as the owner of its own
 * option lists (inicializarModeloValores), on top of the generic wizard page behaviour.
 */
public class PaginaPagoLocalExterior extends PaginaAsistente implements VistaModelo<Recap>, VistaValoresPropios {
    /**
     * Holds the context returned by initDataBindings, which owns every widget-to-model binding
     * created there.
     */
    private DataBindingContext m_bindingContext;
    private boolean editando;
    /**
     * Edited in place: bindings, listeners and the date handler all write into this object and its
     * nested pagoLocaExterior and comprobanteRetencion beans.
     */
    private Recap modeloDatos;
    /**
     * Supplies the payment-type and country lists that feed the two combo viewers and translates
     * stored codes back into list elements.
     */
    private ModeloValoresPagoLocal modeloValores;
    private Text txtEstablecimiento;
    private Text txtPuntoEmision;
    private Text txtSecuencial;
    private Text txtNumAutorizacion;
    /**
     * The viewer works with ElementoNombreValor elements, while cmbPaises below is its underlying
     * SWT combo, kept so that it can be enabled and disabled directly.
     */
    private ComboViewer cvPaises;
    private Button btnConvenioSi;
    private Button btnConvenioNo;
    private Button btnRetencionSi;
    private Button btnRetencionNo;
    /**
     * Viewer over the payment types; its combo widget is cmbPago.
     */
    private ComboViewer cvPagoLocalExterior;
    private Combo cmbPaises;
    private Button btnTieneComprobante;
    /**
     * Holds all voucher inputs and is switched on and off together with compSecuencial, which it
     * contains.
     */
    private Composite compositeComprobante;
    private Composite compSecuencial;
    private Combo cmbPago;
    private CDateTime fechaEmision;

    public PaginaPagoLocalExterior(boolean editando) {
        // The page name is the fully qualified class name; the title is shared with the other ATS
        // pages.
        super(PaginaPagoLocalExterior.class.getName(), ConstantesUI.ATS_TITULO, "Especifique la información correspondiente");
        this.editando = editando;
    }

    /**
     * Must run before createControl, because initDataBindings observes the lists of modeloValores
     * and procesarModeloDatos looks codes up in it.
     */
    @Override
    public void inicializarModeloValores() {
        // A new value model is created on every call, so any earlier lists are dropped rather than
        // reused.
        this.modeloValores = new ModeloValoresPagoLocal();
        modeloValores.inicializar();
    }

    /**
     * Copies the stored state of the Recap into the widgets and wires up validation; it needs the
     * combo inputs set by initDataBindings, which createControl guarantees by calling it
     * afterwards.
     */
    @Override
    public void procesarModeloDatos() {
        // primero va la información directa del modeloDatos
        String codigoPago = modeloDatos.getPagoLocaExterior().getTipoPago();
        // Translates the stored code into the matching list element; the result may be null, and
        // that case is handled below when deciding whether the payment is local.
        ElementoNombreValor<String> tipoPago = modeloValores.obtenerTipoPago(codigoPago);
        AyudanteViewer.seleccionarElemento(cvPagoLocalExterior, tipoPago);

        // se selecciona el país
        String codPais = modeloDatos.getPagoLocaExterior().getPaisPago();
        ElementoNombreValor<String> pais = modeloValores.obtenerPais(codPais);
        AyudanteViewer.seleccionarElemento(cvPaises, pais);

        // Defaults to not local, so a payment type that is missing or unmatched leaves the
        // foreign-payment controls enabled whenever the annex version allows it.
        boolean isLocal = false;
        if(tipoPago != null) {
            // Example: if the selected element's value equals ConstantesUI.PAGO_LOCAL, isLocal
            // becomes true, and the country combo and both radio pairs are disabled even on a 2013
            // or later annex.
            isLocal = ConstantesUI.PAGO_LOCAL.equals(tipoPago.getValor());
        }
        // These enable calls run after both selections, so they have the final say over the
        // enabled state when the page opens; the type combo depends only on the annex version,
        // while the other controls also require a non-local payment.
        cmbPago.setEnabled(((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013());
        cmbPaises.setEnabled(((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && (!isLocal));
        btnConvenioSi.setEnabled(((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && (!isLocal));
        btnConvenioNo.setEnabled(((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && (!isLocal));
        btnRetencionNo.setEnabled((((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && (!isLocal)));
        btnRetencionSi.setEnabled(((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && (!isLocal));
        // Before 2013 the page is complete at once because nothing can be edited. From 2013 on it
        // starts incomplete, and completion is left to the validation listener created below,
        // which is given this page and first checks the data it opens with.
        setPageComplete(!((Iva)modeloDatos.getPropietario()).esAnexoDesdeVersion2013());

        // se agrega el listener al modeloDatos
        ContextoValidacion ctxVal = new ContextoValidacion().
                agregar(InfoPantallas.RECAP_PAGO_LOCAL.toString(), InfoPantallas.RECAP_PAGO_LOCAL);
        // The listener receives the validation context for the RECAP_PAGO_LOCAL screen and this
        // page, so model changes can update the page's completion.
        ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, ctxVal, this);

        // The voucher areas start enabled only when the voucher is flagged as obligatory, which
        // matches the bound checkbox and its handler.
        AyudanteComposite.activar(compositeComprobante, modeloDatos.getComprobanteRetencion().isObligatorio());
        AyudanteComposite.activar(compSecuencial, modeloDatos.getComprobanteRetencion().isObligatorio());

        // The listener is attached to the root Recap and separately to both nested beans, because
        // a change to a nested bean's property is fired by that bean and not by the Recap.
        modeloDatos.addPropertyChangeListener(listener);
        modeloDatos.getPagoLocaExterior().addPropertyChangeListener(listener);
        modeloDatos.getComprobanteRetencion().addPropertyChangeListener(listener);
    }

    /**
     * Requires setModeloDatos and inicializarModeloValores to have run first, since the date
     * widget, initDataBindings and procesarModeloDatos all dereference the models.
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);

        setControl(container);
        // Two columns: each row is a label followed by its control, and section headings are
        // padded with an empty label to fill the second cell.
        container.setLayout(new GridLayout(2, false));

        Label lblInformacinDelPago = new Label(container, SWT.NONE);
        lblInformacinDelPago.setText("Información del Pago");
        lblInformacinDelPago.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
        new Label(container, SWT.NONE);

        Label lblPagoLocalO = new Label(container, SWT.NONE);
        lblPagoLocalO.setText("Pago Local o del Exterior");

        cvPagoLocalExterior = new ComboViewer(container, SWT.READ_ONLY );
        // Writes both the code and the display name of the chosen type into the model, then
        // toggles the foreign-payment controls; this enablement ignores the annex version.
        cvPagoLocalExterior.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {
                ElementoNombreValor<String> tipoPago = AyudanteSelectionChangedEvent
                        .obtenerValorSeleccionado(evento);
                // An empty selection changes neither the model nor any enabled state.
                if (tipoPago != null) {
                    modeloDatos.getPagoLocaExterior().setTipoPago(tipoPago.getValor());
                    modeloDatos.getPagoLocaExterior().setDescripcionTipoPago(tipoPago.getNombre());
                    boolean isLocal = ConstantesUI.PAGO_LOCAL.equals(tipoPago.getValor());
                    cmbPaises.setEnabled(!isLocal);
                    btnConvenioSi.setEnabled(!isLocal);
                    btnConvenioNo.setEnabled(!isLocal);
                    btnRetencionSi.setEnabled(!isLocal);
                    btnRetencionNo.setEnabled(!isLocal);
                }
            }
        });

        // The underlying combo is kept so procesarModeloDatos can enable it according to the annex
        // version.
        cmbPago = cvPagoLocalExterior.getCombo();
        GridData gd_cmbPago = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_cmbPago.widthHint = 125;
        cmbPago.setLayoutData(gd_cmbPago);



        Label lblPasAlQue = new Label(container, SWT.NONE);
        GridData gd_lblPasAlQue = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblPasAlQue.widthHint = 170;
        lblPasAlQue.setLayoutData(gd_lblPasAlQue);
        lblPasAlQue.setText("País al que se efectua el pago");

        cvPaises = new ComboViewer(container, SWT.READ_ONLY);
        // Same pattern as the payment-type listener: it stores both the code and the name, and
        // skips an empty selection.
        cvPaises.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {
                ElementoNombreValor<String> pais = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);
                if(pais != null) {
                    modeloDatos.getPagoLocaExterior().setPaisPago(pais.getValor());
                    modeloDatos.getPagoLocaExterior().setDescripcionPaisPago(pais.getNombre());
                }
            }
        });

        cmbPaises = cvPaises.getCombo();
        GridData gd_cmbPaises = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_cmbPaises.widthHint = 175;
        cmbPaises.setLayoutData(gd_cmbPaises);

        Label lblAplicaConvenioDoble = new Label(container, SWT.NONE);
        GridData gd_lblAplicaConvenioDoble = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblAplicaConvenioDoble.widthHint = 210;
        lblAplicaConvenioDoble.setLayoutData(gd_lblAplicaConvenioDoble);
        lblAplicaConvenioDoble.setText("¿Aplica convenio de doble tributación?");

        // Each radio pair sits in its own composite, because SWT makes radio buttons that share a
        // parent mutually exclusive; one shared parent would let a treaty answer clear the
        // withholding answer.
        Composite compositeConvenio = new Composite(container, SWT.NONE);
        compositeConvenio.setLayout(new GridLayout(2, false));

        btnConvenioSi = new Button(compositeConvenio, SWT.RADIO);
        GridData gd_btnConvenioSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnConvenioSi.widthHint = 50;
        btnConvenioSi.setLayoutData(gd_btnConvenioSi);
        btnConvenioSi.setText("SI");

        btnConvenioNo = new Button(compositeConvenio, SWT.RADIO);
        GridData gd_btnConvenioNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnConvenioNo.widthHint = 50;
        btnConvenioNo.setLayoutData(gd_btnConvenioNo);
        btnConvenioNo.setText("NO");

        Label lblPagoRetencion = new Label(container, SWT.NONE);
        lblPagoRetencion.setText("¿Pago sujeto a retención en aplicación de la norma legal?");

        Composite compositeRetencion = new Composite(container, SWT.NONE);
        compositeRetencion.setLayout(new GridLayout(2, false));

        btnRetencionSi = new Button(compositeRetencion, SWT.RADIO);
        GridData gd_btnRetencionSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnRetencionSi.widthHint = 50;
        btnRetencionSi.setLayoutData(gd_btnRetencionSi);
        // The explicit size has no lasting effect, since the grid layout sets the control's bounds
        // when the container is laid out.
        btnRetencionSi.setSize(90, 16);
        btnRetencionSi.setText("SI");

        btnRetencionNo = new Button(compositeRetencion, SWT.RADIO);
        GridData gd_btnRetencionNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnRetencionNo.widthHint = 50;
        btnRetencionNo.setLayoutData(gd_btnRetencionNo);
        btnRetencionNo.setText("NO");

        Label lblComprobante = new Label(container, SWT.NONE);
        GridData gd_lblComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblComprobante.verticalIndent = 5;
        lblComprobante.setLayoutData(gd_lblComprobante);
        lblComprobante.setText("Comprobante de Retención");
        lblComprobante.setFont(SWTResourceManager.getBoldFont(lblComprobante.getFont()));
        new Label(container, SWT.NONE);

        Label lblTieneComprobanteDe = new Label(container, SWT.NONE);
        lblTieneComprobanteDe.setText("¿Tiene Comprobante de Retención?");

        // The checkbox is also bound to comprobanteRetencion.obligatorio in initDataBindings, so
        // checking it changes the model as well as the enabled state handled below.
        btnTieneComprobante = new Button(container, SWT.CHECK);
        btnTieneComprobante.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both nested composites follow the checkbox, matching their state at page opening
                // in procesarModeloDatos.
                AyudanteComposite.activar(compositeComprobante, btnTieneComprobante.getSelection());
                AyudanteComposite.activar(compSecuencial, btnTieneComprobante.getSelection());
                // Unchecking discards the entered voucher; the date widget is cleared by hand
                // because its value is not bound, while the text fields follow the reset through
                // their bindings if the bean fires change events for it.
                if(!btnTieneComprobante.getSelection()) {
                    modeloDatos.getComprobanteRetencion().reiniciar();
                    fechaEmision.setSelection(null);
                }
            }
        });

        // Spans both columns of the page grid so the voucher block sits below the checkbox row at
        // full width.
        compositeComprobante = new Composite(container, SWT.NONE);
        GridLayout gl_compositeComprobante = new GridLayout(2, false);
        gl_compositeComprobante.marginHeight = 2;
        gl_compositeComprobante.marginWidth = 0;
        compositeComprobante.setLayout(gl_compositeComprobante);
        compositeComprobante.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        // A six-column row holding three label-and-text pairs: establishment, emission point and
        // sequential.
        compSecuencial = new Composite(compositeComprobante, SWT.NONE);
        compSecuencial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        GridLayout gl_compSecuencial = new GridLayout(6, false);
        gl_compSecuencial.marginWidth = 0;
        gl_compSecuencial.marginHeight = 0;
        compSecuencial.setLayout(gl_compSecuencial);

        Label lblEstablecimiento = new Label(compSecuencial, SWT.NONE);
        GridData gd_lblEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblEstablecimiento.widthHint = 90;
        lblEstablecimiento.setLayoutData(gd_lblEstablecimiento);
        lblEstablecimiento.setText("Establecimiento");

        txtEstablecimiento = new Text(compSecuencial, SWT.BORDER);
        // Selecting the whole text on focus makes typing replace the existing value instead of
        // appending to it.
        txtEstablecimiento.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtEstablecimiento.selectAll();
            }
        });
        // Input is capped at 3 characters; the emission point has the same cap and the sequential
        // number allows 9.
        txtEstablecimiento.setTextLimit(3);
        GridData gd_txtEstablecimiento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtEstablecimiento.widthHint = 100;
        txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);

        Label lblPuntoEmisin = new Label(compSecuencial, SWT.NONE);
        GridData gd_lblPuntoEmisin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblPuntoEmisin.widthHint = 80;
        lblPuntoEmisin.setLayoutData(gd_lblPuntoEmisin);
        lblPuntoEmisin.setText("Punto Emisión");

        txtPuntoEmision = new Text(compSecuencial, SWT.BORDER);
        txtPuntoEmision.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtPuntoEmision.selectAll();
            }
        });
        txtPuntoEmision.setTextLimit(3);
        GridData gd_txtPuntoEmision = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtPuntoEmision.widthHint = 60;
        txtPuntoEmision.setLayoutData(gd_txtPuntoEmision);

        Label lblNSecuencial = new Label(compSecuencial, SWT.NONE);
        GridData gd_lblNSecuencial = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_lblNSecuencial.widthHint = 80;
        lblNSecuencial.setLayoutData(gd_lblNSecuencial);
        lblNSecuencial.setText("N° Secuencial");

        txtSecuencial = new Text(compSecuencial, SWT.BORDER);
        txtSecuencial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtSecuencial.selectAll();
            }
        });
        txtSecuencial.setTextLimit(9);
        GridData gd_txtSecuencial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtSecuencial.widthHint = 90;
        txtSecuencial.setLayoutData(gd_txtSecuencial);

        Label lblNAutorizacinComprobante = new Label(compositeComprobante, SWT.NONE);
        GridData gd_lblNAutorizacinComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblNAutorizacinComprobante.widthHint = 190;
        lblNAutorizacinComprobante.setLayoutData(gd_lblNAutorizacinComprobante);
        lblNAutorizacinComprobante.setText("N° Autorización Comprobante");

        txtNumAutorizacion = new Text(compositeComprobante, SWT.BORDER);
        txtNumAutorizacion.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNumAutorizacion.selectAll();
            }
        });
        GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_txtNumAutorizacion.widthHint = 220;
        txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
        // The authorization number is capped at 37 characters.
        txtNumAutorizacion.setTextLimit(37);

        Label lblFechaEmisinComprobante = new Label(compositeComprobante, SWT.NONE);
        lblFechaEmisinComprobante.setText("Fecha Emisión Comprobante");

        // The CDateTime style is given as a raw number rather than as named constants.
        fechaEmision = new CDateTime(compositeComprobante, 32771);
        GridData gd_fechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_fechaEmision.widthHint = 133;
        fechaEmision.setLayoutData(gd_fechaEmision);
        // This text appears whenever the selection is null, for example after the voucher is
        // reset.
        fechaEmision.setNullText("seleccione la fecha");
        fechaEmision.setPattern("dd/MM/yyyy");
        // The date is not part of the binding context. It is copied from the model only once,
        // here, and written back on each user selection. Later model changes do not reach the
        // widget, so the voucher checkbox clears it when it resets the voucher.
        fechaEmision.setSelection(modeloDatos.getComprobanteRetencion().getFechaEmision());
        fechaEmision.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The widget's selection is copied into the voucher on each change; a null
                // selection is passed through unchanged.
                modeloDatos.getComprobanteRetencion().setFechaEmision(fechaEmision.getSelection());
            }
        });
        // Bindings are created before procesarModeloDatos so the combos already have their inputs
        // when elements are selected in them.
        m_bindingContext = initDataBindings();
        procesarModeloDatos();
    }

    /**
     * Only stores the reference; it must be called before createControl, which reads the model at
     * once.
     */
    @Override
    public void setModeloDatos(Recap modeloDatos) {
        this.modeloDatos = modeloDatos;
    }
    /**
     * Text bindings observe SWT.Modify, so each keystroke updates the model; passing null
     * strategies keeps default two-way updates. Nested paths such as
     * "comprobanteRetencion.establecimiento" are resolved through the root Recap.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
        IObservableValue comprobanteRetencionestablecimientoModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.establecimiento").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, comprobanteRetencionestablecimientoModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
        IObservableValue comprobanteRetencionpuntoEmisionModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.puntoEmision").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, comprobanteRetencionpuntoEmisionModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial);
        IObservableValue comprobanteRetencionsecuencialModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.secuencial").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtSecuencialObserveWidget, comprobanteRetencionsecuencialModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
        IObservableValue comprobanteRetencionnumAutorizacionModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.numAutorizacion").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, comprobanteRetencionnumAutorizacionModeloDatosObserveValue, null, null);
        ObservableListContentProvider listContentProviderPaises = new ObservableListContentProvider();
        // Labels come from the "etiqueta" property of each element already known to the content
        // provider.
        IObservableMap observeMapPaises = PojoObservables.observeMap(listContentProviderPaises.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        cvPaises.setLabelProvider(new ObservableMapLabelProvider(observeMapPaises));
        cvPaises.setContentProvider(listContentProviderPaises);
        // The country list is observed as a plain POJO property, so it is read when bound and no
        // change events are listened for.
        IObservableList paisesModeloValoresObserveList = PojoProperties.list("paises").observe(modeloValores);
        cvPaises.setInput(paisesModeloValoresObserveList);
        IObservableValue observeSelectionBtnConvenioSiObserveWidget = WidgetProperties.selection().observe(btnConvenioSi);
        IObservableValue pagoLocaExteriorconvenioDobleTributacionModeloDatosObserveValue = BeanProperties.value("pagoLocaExterior.convenioDobleTributacion").observe(modeloDatos);
        // The SI radio holds the treaty flag directly; the NO radio below is bound to the same
        // observable so both radios track one boolean.
        bindingContext.bindValue(observeSelectionBtnConvenioSiObserveWidget, pagoLocaExteriorconvenioDobleTributacionModeloDatosObserveValue, null, null);
        IObservableValue observeSelectionBtnConvenioNoObserveWidget = WidgetProperties.selection().observe(btnConvenioNo);
        UpdateValueStrategy estrategiaConvenio = new UpdateValueStrategy();
        estrategiaConvenio.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy estrategiaConvenioInversa = new UpdateValueStrategy();
        estrategiaConvenioInversa.setConverter(new BooleanNegativeConverter());
        // The NO radio's binding uses a BooleanNegativeConverter in both directions, unlike the SI
        // binding, which has no converter.
        bindingContext.bindValue(observeSelectionBtnConvenioNoObserveWidget, pagoLocaExteriorconvenioDobleTributacionModeloDatosObserveValue, estrategiaConvenio, estrategiaConvenioInversa);
        IObservableValue observeSelectionBtnRetencionSiObserveWidget = WidgetProperties.selection().observe(btnRetencionSi);
        IObservableValue pagoLocaExteriorsujetoNormaLegalModeloDatosObserveValue = BeanProperties.value("pagoLocaExterior.sujetoNormaLegal").observe(modeloDatos);
        bindingContext.bindValue(observeSelectionBtnRetencionSiObserveWidget, pagoLocaExteriorsujetoNormaLegalModeloDatosObserveValue, null, null);
        IObservableValue observeSelectionBtnRetencionNoObserveWidget = WidgetProperties.selection().observe(btnRetencionNo);
        UpdateValueStrategy estrategiaRetencion = new UpdateValueStrategy();
        estrategiaRetencion.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy estrategiaRetencionInversa = new UpdateValueStrategy();
        estrategiaRetencionInversa.setConverter(new BooleanNegativeConverter());
        // The withholding radios use the same SI and NO arrangement as the treaty radios, with the
        // converter pair on the NO binding.
        bindingContext.bindValue(observeSelectionBtnRetencionNoObserveWidget, pagoLocaExteriorsujetoNormaLegalModeloDatosObserveValue, estrategiaRetencion, estrategiaRetencionInversa);
        ObservableListContentProvider listContentProviderTipos = new ObservableListContentProvider();
        IObservableMap observeMapTipos = PojoObservables.observeMap(listContentProviderTipos.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        cvPagoLocalExterior.setLabelProvider(new ObservableMapLabelProvider(observeMapTipos));
        cvPagoLocalExterior.setContentProvider(listContentProviderTipos);
        IObservableList tiposPagosModeloValoresObserveList = PojoProperties.list("tiposPagos").observe(modeloValores);
        // The payment-type list is set up like the country list, with labels from "etiqueta" and
        // the "tiposPagos" list as input.
        cvPagoLocalExterior.setInput(tiposPagosModeloValoresObserveList);
        IObservableValue observeSelectionBtnTieneComprobanteObserveWidget = WidgetProperties.selection().observe(btnTieneComprobante);
        IObservableValue comprobanteRetencionobligatorioModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.obligatorio").observe(modeloDatos);
        // Ties the checkbox to the obligatory flag in both directions, so a Recap that already has
        // a voucher opens with the box checked and its fields enabled.
        bindingContext.bindValue(observeSelectionBtnTieneComprobanteObserveWidget, comprobanteRetencionobligatorioModeloDatosObserveValue, null, null);
        return bindingContext;
    }
}
