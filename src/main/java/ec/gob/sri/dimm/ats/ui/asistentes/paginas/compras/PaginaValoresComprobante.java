/*
 * A wizard page where the user enters the taxable bases, the VAT and ICE amounts and the VAT
 * retentions of a sales voucher, with each text field bound both ways to one property of a
 * ValoresComprobanteVenta model. The model must be handed in through setModeloDatos before
 * createControl runs. createControl builds the widgets in a four-column grid, then calls
 * initDataBindings, which observes the model, then procesarModeloDatos, which registers a
 * validation listener on the same model. The page counts as complete until setPageComplete is
 * first called; after that, the state stored by the superclass decides.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PaginaValoresComprobante extends PaginaAsistente implements VistaModelo<ValoresComprobanteVenta> {

    /**
     * Context that owns the eight widget-to-model bindings made at the end of createControl.
     */
    private DataBindingContext m_bindingContext;

    /**
     * Model edited by this page; it must be non-null when createControl runs, because both the
     * bindings and the listener registration read it then.
     */
    private ValoresComprobanteVenta modeloDatos;

    /**
     * Stays false until the first setPageComplete call, so isPageComplete can report the page as
     * done before any validation has run.
     */
    private boolean esSeteado = false;

    /**
     * Any call, with true or with false, sets the flag after the superclass has stored the value,
     * so from then on isPageComplete returns that stored value.
     */
    @Override
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
        // Cuando es seteado el progreso de la página por primera vez, se establece dicho flag.
        this.esSeteado = true;
    }

    /**
     * Before any setPageComplete call this returns true, so a wizard checking it treats the page
     * as done even if the page was never shown. After setPageComplete(false) it returns false
     * until a later call passes true.
     */
    @Override
    public boolean isPageComplete() {
        if(this.esSeteado){
            return super.isPageComplete();
        }else {
            return true;
        }
    }

    private Text txtBaseIvaCero;
    private Text txtBaseIvaNoCero;
    private Text txtMontoIVA;
    private Text txtBaseNoIva;
    private Text txtMontoICE;
    private Text txtRetencionIvaBienes;
    private Text txtRetencionIvaServicios;
    private Text txtRetencionIvaCien;

    /**
     * Passes the class name as the page name along with the description strings, then replaces the
     * title with the full heading text.
     */
    public PaginaValoresComprobante(boolean editando) {
        super(PaginaValoresComprobante.class.getName(), "Detalle Exportación",
                "Especifique la información correspondiente");

        setTitle("Detalle de Bases Imponibles y Retenciones del Impuesto al Valor Agregado");
    }

    @Override
    public void setModeloDatos(ValoresComprobanteVenta modeloDatos) {
        this.modeloDatos = modeloDatos;
    }

    /**
     * Connects model property changes to this page through the listener, which receives both the
     * model and the page. Each call adds another listener to the model, so a second call would
     * register a duplicate.
     */
    public void procesarModeloDatos() {
        ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, this);
        modeloDatos.addPropertyChangeListener(listener);
    }

    /**
     * GridLayout fills cells left to right, four per row, so the empty Label instances below are
     * placeholders that keep each field in its column. Removing or adding one shifts every widget
     * after it into a different cell.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(4, false));
        
        Label lblBasesImponibles = new Label(container, SWT.NONE);
        GridData gd_lblBasesImponibles = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblBasesImponibles.verticalIndent = 5;
        lblBasesImponibles.setLayoutData(gd_lblBasesImponibles);
        lblBasesImponibles.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
        lblBasesImponibles.setText("Bases Imponibles");
        // Blank cell after the bold heading; this first row holds the heading and three empty
        // cells.
        new Label(container, SWT.NONE);
        
        // Label with no text whose 75-pixel width hint only reserves width for the third column.
        Label lblNewLabel = new Label(container, SWT.NONE);
        GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblNewLabel.widthHint = 75;
        lblNewLabel.setLayoutData(gd_lblNewLabel);
        new Label(container, SWT.NONE);
                
        // Second row: the zero-rate base label and field, followed by two blank cells that leave
        // columns three and four empty.
        Label lblBaseImponibleIvaCero = new Label(container, SWT.NONE);
        GridData gd_lblBaseImponibleIvaCero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblBaseImponibleIvaCero.widthHint = 125;
        lblBaseImponibleIvaCero.setLayoutData(gd_lblBaseImponibleIvaCero);
        lblBaseImponibleIvaCero.setText("Base Imponible IVA 0%");
                
        txtBaseIvaCero = new Text(container, SWT.BORDER);
        // Selecting all text on focus makes typing replace the current value instead of appending
        // to it. Every field below repeats this pattern.
        txtBaseIvaCero.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtBaseIvaCero.selectAll();
            }
        });
        // Caps typed input at 15 characters; the binding adds no converter or validator of its
        // own, so this limit is the only check this page applies to the entry.
        txtBaseIvaCero.setTextLimit(15);
        GridData gd_txtBaseIvaCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtBaseIvaCero.widthHint = 100;
        txtBaseIvaCero.setLayoutData(gd_txtBaseIvaCero);
        new Label(container, SWT.NONE);
        
                new Label(container, SWT.NONE);
                
                        // Third row: the non-zero-rate base label and field, then the VAT amount
                        // label and field, which fill all four columns.
                        Label lblBaseImponibleIvaNoCero = new Label(container, SWT.NONE);
                        GridData gd_lblBaseImponibleIvaNoCero = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
                        gd_lblBaseImponibleIvaNoCero.widthHint = 180;
                        lblBaseImponibleIvaNoCero.setLayoutData(gd_lblBaseImponibleIvaNoCero);
                        lblBaseImponibleIvaNoCero.setText("Base Imponible IVA diferente 0%");

                        txtBaseIvaNoCero = new Text(container, SWT.BORDER);
                        txtBaseIvaNoCero.addFocusListener(new FocusAdapter() {
                            @Override
                            public void focusGained(FocusEvent e) {
                                txtBaseIvaNoCero.selectAll();
                            }
                        });
                        txtBaseIvaNoCero.setTextLimit(15);
                        GridData gd_txtBaseIvaNoCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                        gd_txtBaseIvaNoCero.widthHint = 100;
                        txtBaseIvaNoCero.setLayoutData(gd_txtBaseIvaNoCero);
                Label lblMontoIva = new Label(container, SWT.NONE);
                lblMontoIva.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
                lblMontoIva.setText("Monto IVA");

                        txtMontoIVA = new Text(container, SWT.BORDER);
                        txtMontoIVA.addFocusListener(new FocusAdapter() {
                            @Override
                            public void focusGained(FocusEvent e) {
                                txtMontoIVA.selectAll();
                            }
                        });
                        txtMontoIVA.setTextLimit(15);
                        GridData gd_txtMontoIVA = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                        gd_txtMontoIVA.widthHint = 100;
                        txtMontoIVA.setLayoutData(gd_txtMontoIVA);
                
                        // Fourth row: the base not subject to VAT, then the ICE amount, again
                        // filling all four columns.
                        Label lblBaseImponibleNo = new Label(container, SWT.NONE);
                        lblBaseImponibleNo.setText("Base Imponible No objeto de IVA");
                        
                                txtBaseNoIva = new Text(container, SWT.BORDER);
                                txtBaseNoIva.addFocusListener(new FocusAdapter() {
                                    @Override
                                    public void focusGained(FocusEvent e) {
                                        txtBaseNoIva.selectAll();
                                    }
                                });
                                txtBaseNoIva.setTextLimit(15);
                                GridData gd_txtBaseNoIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                                gd_txtBaseNoIva.widthHint = 100;
                                txtBaseNoIva.setLayoutData(gd_txtBaseNoIva);
                        Label lblMontoIce = new Label(container, SWT.NONE);
                        lblMontoIce.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
                        lblMontoIce.setText("Monto ICE");

                                txtMontoICE = new Text(container, SWT.BORDER);
                                txtMontoICE.addFocusListener(new FocusAdapter() {
                                    @Override
                                    public void focusGained(FocusEvent e) {
                                        txtMontoICE.selectAll();
                                    }
                                });
                                txtMontoICE.setTextLimit(15);
                                GridData gd_txtMontoICE = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                                gd_txtMontoICE.widthHint = 100;
                                txtMontoICE.setLayoutData(gd_txtMontoICE);
                
                // Section heading for retentions; its 10-pixel vertical indent separates it from
                // the bases above, and the three blanks that follow complete its row.
                Label lblValoresRetenidos = new Label(container, SWT.NONE);
                GridData gd_lblValoresRetenidos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
                gd_lblValoresRetenidos.verticalIndent = 10;
                lblValoresRetenidos.setLayoutData(gd_lblValoresRetenidos);
                lblValoresRetenidos.setText("Valores Retenidos");
                lblValoresRetenidos.setFont(SWTResourceManager.getBoldFont(lblValoresRetenidos.getFont()));
                new Label(container, SWT.NONE);
                new Label(container, SWT.NONE);
                new Label(container, SWT.NONE);
                
                        // Each of the three retention rows has one label and one field, then two
                        // blank cells that leave the right half empty.
                        Label lblRetencinIvaBienes = new Label(container, SWT.NONE);
                        lblRetencinIvaBienes.setText("Retención IVA Bienes");
                        
                                txtRetencionIvaBienes = new Text(container, SWT.BORDER);
                                txtRetencionIvaBienes.addFocusListener(new FocusAdapter() {
                                    @Override
                                    public void focusGained(FocusEvent e) {
                                        txtRetencionIvaBienes.selectAll();
                                    }
                                });
                                txtRetencionIvaBienes.setTextLimit(15);
                                GridData gd_txtRetencionIvaBienes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                                gd_txtRetencionIvaBienes.widthHint = 100;
                                txtRetencionIvaBienes.setLayoutData(gd_txtRetencionIvaBienes);
                        new Label(container, SWT.NONE);
                        new Label(container, SWT.NONE);
                
                        Label lblRetencinIvaServicios = new Label(container, SWT.NONE);
                        lblRetencinIvaServicios.setText("Retención IVA Servicios");
                
                                txtRetencionIvaServicios = new Text(container, SWT.BORDER);
                                txtRetencionIvaServicios.addFocusListener(new FocusAdapter() {
                                    @Override
                                    public void focusGained(FocusEvent e) {
                                        txtRetencionIvaServicios.selectAll();
                                    }
                                });
                                txtRetencionIvaServicios.setTextLimit(15);
                                GridData gd_txtRetencionIvaServicios = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                                gd_txtRetencionIvaServicios.widthHint = 100;
                                txtRetencionIvaServicios.setLayoutData(gd_txtRetencionIvaServicios);
                        new Label(container, SWT.NONE);
                        new Label(container, SWT.NONE);
                        
                                Label lblRetencinIva = new Label(container, SWT.NONE);
                                lblRetencinIva.setText("Retención IVA 100%");
                                
                                        txtRetencionIvaCien = new Text(container, SWT.BORDER);
                                        txtRetencionIvaCien.addFocusListener(new FocusAdapter() {
                                            @Override
                                            public void focusGained(FocusEvent e) {
                                                txtRetencionIvaCien.selectAll();
                                            }
                                        });
                                        txtRetencionIvaCien.setTextLimit(15);
                                        GridData gd_txtRetencionIvaCien = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
                                        gd_txtRetencionIvaCien.widthHint = 100;
                                        txtRetencionIvaCien.setLayoutData(gd_txtRetencionIvaCien);
                                new Label(container, SWT.NONE);
                                new Label(container, SWT.NONE);
        
        // Must run after every Text field has been created, because initDataBindings observes the
        // fields; called earlier, it would observe null fields.
        m_bindingContext = initDataBindings();
        
        // Registered last, after the bindings exist, so the listener watches a model that is
        // already wired to the fields.
        this.procesarModeloDatos();
    }

    /**
     * Each of the eight fields has its text observed on SWT.Modify, so the model updates on every
     * keystroke: typing "12" into txtMontoIVA sets montoIva first from "1" and then from "12".
     * Passing null for both strategies gives the default two-way update and default conversion,
     * with the widget first filled from the model. Property names are plain strings, so renaming a
     * model property breaks its binding without a compile error.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        // First five bindings use the WidgetProperties and BeanProperties factories; the first
        // pair is the zero-rate base field and the baseIvaCero property.
        IObservableValue observeTextTxtBaseIvaCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseIvaCero);
        IObservableValue baseIvaCeroModeloDatosObserveValue = BeanProperties.value("baseIvaCero").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtBaseIvaCeroObserveWidget, baseIvaCeroModeloDatosObserveValue, null, null);
        // Binds the non-zero-rate base field to the baseIvaNoCero property.
        IObservableValue observeTextTxtBaseIvaNoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseIvaNoCero);
        IObservableValue baseIvaNoCeroModeloDatosObserveValue = BeanProperties.value("baseIvaNoCero").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtBaseIvaNoCeroObserveWidget, baseIvaNoCeroModeloDatosObserveValue, null, null);
        // Binds the VAT amount field to the montoIva property.
        IObservableValue observeTextTxtMontoIVAObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIVA);
        IObservableValue montoIvaModeloDatosObserveValue = BeanProperties.value("montoIva").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtMontoIVAObserveWidget, montoIvaModeloDatosObserveValue, null, null);
        // Binds the field for the base not subject to VAT to the baseNoIva property.
        IObservableValue observeTextTxtBaseNoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseNoIva);
        IObservableValue baseNoIvaModeloDatosObserveValue = BeanProperties.value("baseNoIva").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtBaseNoIvaObserveWidget, baseNoIvaModeloDatosObserveValue, null, null);
        // Binds the ICE amount field to the montoIce property.
        IObservableValue observeTextTxtMontoICEObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoICE);
        IObservableValue montoIceModeloDatosObserveValue = BeanProperties.value("montoIce").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtMontoICEObserveWidget, montoIceModeloDatosObserveValue, null, null);
        // The three retention bindings use the static SWTObservables and BeansObservables
        // factories instead, which also yield observable values for the text and the named
        // property. This first one is the goods retention field and the retencionIvaBienes
        // property.
        IObservableValue txtRetencionIvaBienesObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIvaBienes, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaBienesObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaBienes");
        bindingContext.bindValue(txtRetencionIvaBienesObserveTextObserveWidget, modeloDatosRetencionIvaBienesObserveValue, null, null);
        // Binds the services retention field to the retencionIvaServicios property.
        IObservableValue txtRetencionIvaServiciosObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIvaServicios, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaServiciosObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaServicios");
        bindingContext.bindValue(txtRetencionIvaServiciosObserveTextObserveWidget, modeloDatosRetencionIvaServiciosObserveValue, null, null);
        // Binds the full-retention field to the retencionIvaCien property.
        IObservableValue txtRetencionIvaCienObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIvaCien, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaCienObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaCien");
        bindingContext.bindValue(txtRetencionIvaCienObserveTextObserveWidget, modeloDatosRetencionIvaCienObserveValue, null, null);
        // Returned to createControl, which keeps the context in m_bindingContext.
        return bindingContext;
    }
}
