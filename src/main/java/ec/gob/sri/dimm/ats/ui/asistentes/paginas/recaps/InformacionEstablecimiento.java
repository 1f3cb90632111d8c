/*
 * Builds the RECAP page for establishment data. The RUC and RECAP number fields are bound to Recap
 * bean properties through a DataBindingContext, and a selection listener writes the payment date.
 * createControl lays out the widgets, creates the bindings and then calls procesarModeloDatos,
 * which attaches the validation listener. setModeloDatos must come before createControl, because
 * the date widget and the bindings read the model while the page is built.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Página del asistente de RECAP con la información del establecimiento: RUC del establecimiento,
 * número de RECAP y fecha de pago. Edita la Recap recibida directamente.
 */
public class InformacionEstablecimiento extends PaginaAsistente implements VistaModelo<Recap>, VistaValoresPropios {

	private DataBindingContext m_bindingContext;
	private boolean editando;
	/**
	 * Recap shared with the wizard; the bindings and the date listener write to it directly.
	 */
	private Recap modeloDatos;
	private Text txtRucEstablecimiento;
	private Text txtNumeroRecap;

	public InformacionEstablecimiento(boolean editando) {
		super(InformacionEstablecimiento.class.getName(), ConstantesUI.ATS_TITULO, "Especifique la informaci\u00f3n correspondiente al establecimiento");
		this.editando = editando;
	}

	/**
	 * La página no usa catálogos; existe porque los asistentes la preparan como a las demás.
	 */
	@Override
	public void inicializarModeloValores() {
	}

	@Override
	public void setModeloDatos(Recap modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	/**
	 * Registra un listener de validación más en cada llamada. Sin contexto, la Recap valida solo la
	 * información del establecimiento.
	 */
	@Override
	public void procesarModeloDatos() {
		modeloDatos.addPropertyChangeListener(new ListenerValidacionModeloPaginaAsistente(modeloDatos, this));
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblInformacionEstablecimiento = new Label(container, SWT.NONE);
		lblInformacionEstablecimiento.setText("Informaci\u00f3n del Establecimiento");
		lblInformacionEstablecimiento.setFont(SWTResourceManager.getBoldFont(lblInformacionEstablecimiento.getFont()));
		// An empty label fills the second column, so the RUC row starts on a new line.
		new Label(container, SWT.NONE);

		Label lblRucEstablecimiento = new Label(container, SWT.NONE);
		GridData gd_lblRucEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblRucEstablecimiento.widthHint = 130;
		lblRucEstablecimiento.setLayoutData(gd_lblRucEstablecimiento);
		lblRucEstablecimiento.setText("RUC Establecimiento");

		txtRucEstablecimiento = new Text(container, SWT.BORDER);
		txtRucEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all the text on focus lets a typed value replace the old one instead
				// of being appended to it.
				txtRucEstablecimiento.selectAll();
			}
		});
		// Typing is limited to 13 characters for the RUC; the RECAP number box below has no limit.
		txtRucEstablecimiento.setTextLimit(13);
		GridData gd_txtRucEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtRucEstablecimiento.widthHint = 100;
		txtRucEstablecimiento.setLayoutData(gd_txtRucEstablecimiento);

		Label lblNumeroRecap = new Label(container, SWT.NONE);
		lblNumeroRecap.setText("N\u00b0 de RECAP");

		txtNumeroRecap = new Text(container, SWT.BORDER);
		txtNumeroRecap.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumeroRecap.selectAll();
			}
		});
		GridData gd_txtNumeroRecap = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumeroRecap.widthHint = 100;
		txtNumeroRecap.setLayoutData(gd_txtNumeroRecap);

		Label lblFechaPago = new Label(container, SWT.NONE);
		lblFechaPago.setText("Fecha de Pago");

		// La fecha queda fuera del contexto de enlaces: se carga una vez desde el modelo y el
		// listener escribe en él lo que escoja el usuario.
		final CDateTime dtFechaPago = new CDateTime(container, 32771);
		dtFechaPago.setNullText("seleccione la fecha");
		dtFechaPago.setPattern("dd/MM/yyyy");
		// A null payment date leaves the widget showing the null text until a date is picked.
		dtFechaPago.setSelection(modeloDatos.getFechaPago());
		dtFechaPago.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the widget's current selection into the Recap on every selection event.
				modeloDatos.setFechaPago(dtFechaPago.getSelection());
			}
		});
		GridData gd_dtFechaPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFechaPago.widthHint = 125;
		dtFechaPago.setLayoutData(gd_dtFechaPago);

		// The bindings fill the boxes from the model before procesarModeloDatos attaches the
		// validation listener.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.Modify pushes each keystroke into rucEstablecimiento. The null strategies give
		// default conversion and no binding-level validation.
		IObservableValue observeTextTxtRucEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRucEstablecimiento);
		// BeanProperties listens to the Recap's property changes, so model updates also reach the
		// box.
		IObservableValue rucEstablecimientoModeloDatosObserveValue = BeanProperties.value("rucEstablecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRucEstablecimientoObserveWidget, rucEstablecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumeroRecapObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroRecap);
		IObservableValue numeroRecapModeloDatosObserveValue = BeanProperties.value("numeroRecap").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumeroRecapObserveWidget, numeroRecapModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
