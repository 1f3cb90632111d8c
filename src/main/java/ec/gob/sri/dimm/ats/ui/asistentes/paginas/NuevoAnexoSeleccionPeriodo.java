package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Página del asistente en la que el usuario escoge el año y el mes del período declarado. Ambos se
 * escriben en los datos del informante del modelo compartido InformacionNuevoAnexo.
 */
public class NuevoAnexoSeleccionPeriodo extends PaginaAsistente implements VistaModelo<InformacionNuevoAnexo>, VistaValoresPropios {

	private DataBindingContext m_bindingContext;
	private InformacionNuevoAnexo modeloDatos;
	private List<String> anios;
	private List<String> meses;
	private Combo cmbAnio;
	private Combo cmbMes;

	public NuevoAnexoSeleccionPeriodo() {
		super(ConstantesUI.PERIODO_PAGINA, ConstantesUI.PERIODO_TITULO, ConstantesUI.PERIODO_DESCRIPCION);
	}

	/**
	 * Los años van desde seis años antes del cambio de validaciones hasta el año actual; los meses,
	 * de "01" a "12".
	 */
	@Override
	public void inicializarModeloValores() {
		anios = new ArrayList<String>();
		int anioActual = Calendar.getInstance().get(Calendar.YEAR);
		for (int anio = ConstantesUI.ANIO_CAMBIO_VALIDACIONES - 6; anio <= anioActual; anio++) {
			anios.add(String.valueOf(anio));
		}
		meses = new ArrayList<String>();
		for (int mes = 1; mes <= 12; mes++) {
			meses.add(String.format("%02d", mes));
		}
	}

	@Override
	public void setModeloDatos(InformacionNuevoAnexo modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public void procesarModeloDatos() {
		actualizarEstado();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		// La completitud se decide con la selección de los combos, así no depende del orden en
		// que se avisa a este listener y al del enlace con el modelo.
		SelectionAdapter seleccion = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actualizarEstado();
			}
		};

		Label lblAnio = new Label(container, SWT.NONE);
		GridData gd_lblAnio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAnio.widthHint = 60;
		lblAnio.setLayoutData(gd_lblAnio);
		lblAnio.setText("Año");

		cmbAnio = new Combo(container, SWT.READ_ONLY);
		cmbAnio.setItems(anios.toArray(new String[anios.size()]));
		cmbAnio.addSelectionListener(seleccion);
		GridData gd_cmbAnio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cmbAnio.widthHint = 80;
		cmbAnio.setLayoutData(gd_cmbAnio);

		Label lblMes = new Label(container, SWT.NONE);
		lblMes.setText("Mes");

		cmbMes = new Combo(container, SWT.READ_ONLY);
		cmbMes.setItems(meses.toArray(new String[meses.size()]));
		cmbMes.addSelectionListener(seleccion);
		GridData gd_cmbMes = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cmbMes.widthHint = 80;
		cmbMes.setLayoutData(gd_cmbMes);

		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}

	/**
	 * La página está completa cuando hay un año y un mes escogidos.
	 */
	private void actualizarEstado() {
		setPageComplete(cmbAnio.getSelectionIndex() >= 0 && cmbMes.getSelectionIndex() >= 0);
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeSelectionCmbAnioObserveWidget = WidgetProperties.selection().observe(cmbAnio);
		IObservableValue anioDatosInformanteObserveValue = BeanProperties.value("anio").observe(modeloDatos.getDatosInformante());
		bindingContext.bindValue(observeSelectionCmbAnioObserveWidget, anioDatosInformanteObserveValue, null, null);
		IObservableValue observeSelectionCmbMesObserveWidget = WidgetProperties.selection().observe(cmbMes);
		IObservableValue mesDatosInformanteObserveValue = BeanProperties.value("mes").observe(modeloDatos.getDatosInformante());
		bindingContext.bindValue(observeSelectionCmbMesObserveWidget, mesDatosInformanteObserveValue, null, null);
		return bindingContext;
	}
}
