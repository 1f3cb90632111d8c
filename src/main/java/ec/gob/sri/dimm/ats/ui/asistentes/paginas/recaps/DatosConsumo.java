/*
 * Builds a wizard page where the user types consumption figures and withheld IVA amounts, and
 * keeps each text field in sync with one property of a Consumo model. The wizard must hand the
 * model over through setModeloDatos before createControl runs. createControl then lays out the
 * widgets, calls initDataBindings to link every field to the model, and finally calls
 * procesarModeloDatos to attach a listener to that same model. Typing in a field updates the bound
 * model property on each modification, and the binding context carries model values back into the
 * fields.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Consumo;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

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

/**
 * Implements VistaModelo so the owning wizard can inject the Consumo instance that every binding
 * and the model listener on this page will use.
 */
public class DatosConsumo extends PaginaAsistente implements VistaModelo<Consumo> {

	/**
	 * Holds the context returned by initDataBindings, which owns all nine widget-to-model bindings
	 * created for this page.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Set only by the constructor argument; the false initializer is always overwritten when the
	 * page is built.
	 */
	private boolean editando = false;
	/**
	 * Propiedades    
	 */
	private Consumo modeloDatos;

	/**
	 * Each of these fields is bound to a single Consumo property in initDataBindings;
	 * txtConsumoNoCero maps to "consumoGravado" and textRetencionIvaCien to "retencionIvaCien".
	 */
	private Text txtNumVouchers;
	private Text txtConsumoCero;
	private Text txtConsumoNoCero;
	private Text txtTotalConsumo;
	private Text txtIvaBienes;
	private Text txtIvaServicios;
	private Text textRetencionIvaCien;
	private Text txtComision;
	private Text txtMontoIva;

	/**
	 * Create the wizard page.
	 */
	public DatosConsumo(boolean editando) {
		// Passes the page name "DatosConsumo", the shared ATS title and the description shown at
		// the top of the page.
		super("DatosConsumo", ConstantesUI.ATS_TITULO, "Especifique la informaci\u00f3n correspondiente al consumo");
		this.editando = editando;
	}


	@Override
	public void setModeloDatos(Consumo modeloDatos) {
		// Must run before createControl, since both the bindings and the model listener
		// dereference this field there.
		this.modeloDatos = modeloDatos;
	}

	public void procesarModeloDatos() {
		// Registers a listener built from the model and this page, so later property changes on
		// the model reach the page. A null model throws NullPointerException here.
		modeloDatos.addPropertyChangeListener(
				new ListenerValidacionModeloPaginaAsistente(modeloDatos, this));

	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		// SWT.NULL carries no style bits; setControl makes this composite the page's root control
		// for the wizard.
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		// Four columns of unequal width; widgets fill cells left to right, so the empty Labels
		// below act as spacers that end each row and keep label/field pairs in the same columns.
		GridLayout gl_container = new GridLayout(4, false);
		container.setLayout(gl_container);

		Label lblInformacionConsumo = new Label(container, SWT.NONE);
		lblInformacionConsumo.setText("Informaci\u00f3n Consumo");
		lblInformacionConsumo.setFont(SWTResourceManager.getBoldFont(lblInformacionConsumo.getFont()));
		// These three blank cells complete the heading row, pushing the vouchers label onto a new
		// row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblNDeVouchers = new Label(container, SWT.NONE);
		GridData gd_lblNDeVouchers = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNDeVouchers.widthHint = 100;
		lblNDeVouchers.setLayoutData(gd_lblNDeVouchers);
		lblNDeVouchers.setText("N\u00b0 de Vouchers");

		txtNumVouchers = new Text(container, SWT.BORDER);
		// Selecting all text on focus lets a new value replace the old one instead of being
		// appended to it; every Text on the page repeats this pattern.
		txtNumVouchers.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumVouchers.selectAll();
			}
		});
		// Nine characters for the voucher count, against fifteen for each monetary field below.
		txtNumVouchers.setTextLimit(9);
		GridData gd_txtNumVouchers = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumVouchers.widthHint = 100;
		txtNumVouchers.setLayoutData(gd_txtNumVouchers);

		// Leaves columns three and four empty so the vouchers row stands alone.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblConsumo = new Label(container, SWT.NONE);
		lblConsumo.setText("Consumo 0%");

		txtConsumoCero = new Text(container, SWT.BORDER);
		txtConsumoCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtConsumoCero.selectAll();
			}
		});
		txtConsumoCero.setTextLimit(15);
		GridData gd_txtConsumoCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtConsumoCero.widthHint = 100;
		txtConsumoCero.setLayoutData(gd_txtConsumoCero);
		
		// Comisión fills columns three and four of the row started by "Consumo 0%", which places
		// two label/field pairs side by side.
		Label lblComisin = new Label(container, SWT.NONE);
		GridData gd_lblComisin = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblComisin.widthHint = 80;
		lblComisin.setLayoutData(gd_lblComisin);
		lblComisin.setText("Comisi\u00f3n");
		
		txtComision = new Text(container, SWT.BORDER);
		txtComision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtComision.selectAll();
			}
		});
		txtComision.setTextLimit(15);
		GridData gd_txtComision = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtComision.widthHint = 100;
		txtComision.setLayoutData(gd_txtComision);

		// Labels txtConsumoNoCero, whose text is bound to the model property "consumoGravado"
		// rather than a property named after the field.
		Label lblConsumoGravadoDiferente = new Label(container, SWT.NONE);
		lblConsumoGravadoDiferente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConsumoGravadoDiferente.setText("Consumo Gravado diferente de 0%");

		txtConsumoNoCero = new Text(container, SWT.BORDER);
		txtConsumoNoCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtConsumoNoCero.selectAll();
			}
		});
		txtConsumoNoCero.setTextLimit(15);
		GridData gd_txtConsumoNoCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtConsumoNoCero.widthHint = 100;
		txtConsumoNoCero.setLayoutData(gd_txtConsumoNoCero);

		// Shares the row with the gravado consumption field, again in columns three and four.
		Label lblMontoIva = new Label(container, SWT.NONE);
		lblMontoIva.setText("Monto IVA");

		txtMontoIva = new Text(container, SWT.BORDER);
		txtMontoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoIva.selectAll();
			}
		});
		txtMontoIva.setTextLimit(15);
		GridData gd_txtMontoIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtMontoIva.widthHint = 100;
		txtMontoIva.setLayoutData(gd_txtMontoIva);


		Label lblTotalConsumo = new Label(container, SWT.NONE);
		lblTotalConsumo.setText("Total Consumo");

		txtTotalConsumo = new Text(container, SWT.BORDER);
		txtTotalConsumo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtTotalConsumo.selectAll();
			}
		});
		txtTotalConsumo.setTextLimit(15);
		GridData gd_txtTotalConsumo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtTotalConsumo.widthHint = 100;
		txtTotalConsumo.setLayoutData(gd_txtTotalConsumo);
		// Two blank cells close the total row, so the section heading below begins in column one.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblValoresRetenidos = new Label(container, SWT.NONE);
		GridData gd_lblValoresRetenidos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A 12-pixel top indent visually separates the withheld-values section from the
		// consumption block above.
		gd_lblValoresRetenidos.verticalIndent = 12;
		lblValoresRetenidos.setLayoutData(gd_lblValoresRetenidos);
		lblValoresRetenidos.setText("Valores Retenidos");
		lblValoresRetenidos.setFont(SWTResourceManager.getBoldFont(lblValoresRetenidos.getFont()));
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblRetencinIvaBienes = new Label(container, SWT.NONE);
		lblRetencinIvaBienes.setText("Retenci\u00f3n IVA Bienes");

		txtIvaBienes = new Text(container, SWT.BORDER);
		txtIvaBienes.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIvaBienes.selectAll();
			}
		});
		txtIvaBienes.setTextLimit(15);
		// This field alone uses top vertical alignment; the other fields are vertically centered
		// in their cells.
		GridData gd_txtIvaBienes = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gd_txtIvaBienes.widthHint = 100;
		txtIvaBienes.setLayoutData(gd_txtIvaBienes);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblRetencinIvaServicios = new Label(container, SWT.NONE);
		lblRetencinIvaServicios.setText("Retenci\u00f3n IVA Servicios");

		txtIvaServicios = new Text(container, SWT.BORDER);
		txtIvaServicios.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIvaServicios.selectAll();
			}
		});
		txtIvaServicios.setTextLimit(15);
		GridData gd_txtIvaServicios = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIvaServicios.widthHint = 100;
		txtIvaServicios.setLayoutData(gd_txtIvaServicios);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblRetencinIva = new Label(container, SWT.NONE);
		lblRetencinIva.setText("Retenci\u00f3n IVA 100%");

		textRetencionIvaCien = new Text(container, SWT.BORDER);
		textRetencionIvaCien.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				textRetencionIvaCien.selectAll();
			}
		});
		textRetencionIvaCien.setTextLimit(15);
		GridData gd_textRetencionIvaCien = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_textRetencionIvaCien.widthHint = 100;
		textRetencionIvaCien.setLayoutData(gd_textRetencionIvaCien);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		// Bindings need both the finished widgets and the model, so they are created only after
		// every Text exists; the model listener is added afterwards, so the initial copy of model
		// values into the fields happens before the listener is registered.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}
	/**
	 * Observes each field's text on SWT.Modify, so the model is written on every keystroke rather
	 * than on focus loss. The property names are strings and must match Consumo's bean properties
	 * exactly.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtNumVouchersObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumVouchers);
		IObservableValue numVouchersModeloDatosObserveValue = BeanProperties.value("numVouchers").observe(modeloDatos);
		// Passing null for both strategies keeps the default two-way update, with the library's
		// default conversion between the widget's String and the property's type.
		bindingContext.bindValue(observeTextTxtNumVouchersObserveWidget, numVouchersModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtConsumoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConsumoCero);
		IObservableValue consumoCeroModeloDatosObserveValue = BeanProperties.value("consumoCero").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtConsumoCeroObserveWidget, consumoCeroModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtComisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComision);
		IObservableValue comisionModeloDatosObserveValue = BeanProperties.value("comision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtComisionObserveWidget, comisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtConsumoNoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConsumoNoCero);
		// The zero-rate and gravado inputs go to separate properties: "consumoCero" above, and
		// here the field txtConsumoNoCero goes to "consumoGravado".
		IObservableValue consumoGravadoModeloDatosObserveValue = BeanProperties.value("consumoGravado").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtConsumoNoCeroObserveWidget, consumoGravadoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIva);
		IObservableValue montoIvaModeloDatosObserveValue = BeanProperties.value("montoIva").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoIvaObserveWidget, montoIvaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtTotalConsumoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalConsumo);
		IObservableValue totalConsumoModeloDatosObserveValue = BeanProperties.value("totalConsumo").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtTotalConsumoObserveWidget, totalConsumoModeloDatosObserveValue, null, null);
		// The last three bindings use the SWTObservables and BeansObservables static factories;
		// they yield the same text-on-Modify and bean-property observables as the WidgetProperties
		// and BeanProperties calls above.
		IObservableValue txtIvaBienesObserveTextObserveWidget = SWTObservables.observeText(txtIvaBienes, SWT.Modify);
		IObservableValue modeloDatosRetencionIvaBienesObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaBienes");
		bindingContext.bindValue(txtIvaBienesObserveTextObserveWidget, modeloDatosRetencionIvaBienesObserveValue, null, null);
		IObservableValue txtIvaServiciosObserveTextObserveWidget = SWTObservables.observeText(txtIvaServicios, SWT.Modify);
		IObservableValue modeloDatosRetencionIvaServiciosObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaServicios");
		bindingContext.bindValue(txtIvaServiciosObserveTextObserveWidget, modeloDatosRetencionIvaServiciosObserveValue, null, null);
		IObservableValue textRetencionIvaCienObserveTextObserveWidget = SWTObservables.observeText(textRetencionIvaCien, SWT.Modify);
		IObservableValue modeloDatosRetencionIvaCienObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaCien");
		bindingContext.bindValue(textRetencionIvaCienObserveTextObserveWidget, modeloDatosRetencionIvaCienObserveValue, null, null);
		// createControl stores this context in m_bindingContext.
		return bindingContext;
	}
}
