/*
 * Edits one income tax withholding detail in a dialog: a read-only combo lists the withholding
 * concepts loaded for the declared period, and three text fields are bound to the detail's taxable
 * base, percentage and withheld amount. setModeloDatos must be called first.
 * inicializarModeloValores comes next, since it reads the period from the detail's root model.
 * Only then can the dialog area be built, because the bindings and procesarModeloDatos both read
 * modeloValores. Choosing a concept writes its code, name and rate into the detail. A validation
 * listener is subscribed to the detail once the controls exist and is unsubscribed when the dialog
 * closes.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.recap;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;

import java.util.Calendar;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class DialogoDetalleAir extends DialogoBase implements VistaModelo<DetalleAir>, VistaValoresPropios {

  private DataBindingContext m_bindingContext;

  /**
   * Source of the selectable concepts for the period; built by inicializarModeloValores and read
   * by the combo binding and by procesarModeloDatos.
   */
  private ModeloValoresAir modeloValores;
  /**
   * Created in procesarModeloDatos and subscribed to modeloDatos; close unsubscribes it.
   */
  private ListenerValidacionModeloDialogo listenerValidacionModelo;

  private DetalleAir modeloDatos;

  private Text txtBaseImponible;
  private Text txtPorcentaje;
  private Text txtMontoRetencion;
  private ComboViewer cvConceptos;

  /**
   * True when an existing detail is opened, which makes setModeloDatos keep its concept and
   * percentage.
   */
  private boolean editando;
  /**
   * Concept codes handed to validation through the context built in procesarModeloDatos.
   */
  private List<String> codigosExistentes;
  /**
   * Stays empty when adding, so the comparison in the combo listener fails for any non-empty
   * concept code.
   */
  private String codigoActual = "";
  /**
   * Left null when adding; it is read only when the selected code equals codigoActual.
   */
  private String porcentajeActual;

  public void inicializarModeloValores() {
    Iva raizModelo = ((Iva) modeloDatos.getRaizModelo());
    // Calendar.MONTH is zero-based, so a period in March yields 2 and the model receives month 3
    // together with the year.
    this.modeloValores = new ModeloValoresAir(raizModelo.getFechaPeriodoDeclarado().get(Calendar.MONTH) + 1, raizModelo.getFechaPeriodoDeclarado().get(Calendar.YEAR));
    modeloValores.inicializar();
  }

  /**
   * The list of codes is stored as given, without copying.
   */
  public DialogoDetalleAir(final IWorkbenchPartSite site, boolean editando, List<String> codigosComp) {
    super(site);
    this.editando = editando;
    this.codigosExistentes = codigosComp;
  }

  @Override
  public void setModeloDatos(DetalleAir modeloDatos) {
    this.modeloDatos = modeloDatos;
    if (editando) {
      // Remember the original concept and percentage so a reselection of the concept restores
      // the saved percentage.
      codigoActual = modeloDatos.getConceptoRetencion();
      porcentajeActual = modeloDatos.getPorcentajeRetencion();
    }
  }

  @Override
  public boolean close() {
    // des-suscribe los listeners
    modeloDatos.removePropertyChangeListener(listenerValidacionModelo);

    return super.close();
  }

  @Override
  public void procesarModeloDatos() {
    String codigoTipoConcepto = modeloDatos.getConceptoRetencion();
    // Looks up the concept entry whose code matches the stored one; the result may be null, in
    // which case the percentage field's editability is left as it is.
    ElementoNombreValor<String[]> tipoConcepto = modeloValores.obtenerTipoConcepto(codigoTipoConcepto);
    AyudanteViewer.seleccionarElemento(cvConceptos, tipoConcepto);
    if (tipoConcepto != null) {
      // Index 1 of the entry's value holds the concept's fixed rate; only concepts without one
      // (null) let the user type a percentage.
      txtPorcentaje.setEditable(tipoConcepto.getValor()[1] == null);
    }

    // The validator receives the original code under the AIR_ACTUAL key and the existing codes
    // under the AIR_EXISTENTES key.
    ContextoValidacion ctx = new ContextoValidacion();
    ctx.agregar(InfoPantallas.AIR_ACTUAL.toString(), codigoActual);
    ctx.agregar(InfoPantallas.AIR_EXISTENTES.toString(), codigosExistentes);
    // Subscribed last, after the combo already shows the stored concept.
    listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, ctx, this);
    modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    setTitle("Retención en la Fuente Impuesto a la Renta");

    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout(2, false));
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label lblConceptoDeRetencin = new Label(container, SWT.NONE);
    lblConceptoDeRetencin.setText("Concepto de Retenci\u00F3n");

    // Read-only, so a concept can only be picked from the list, never typed.
    cvConceptos = new ComboViewer(container, SWT.READ_ONLY);
    cvConceptos.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        ElementoNombreValor<String[]> tipoConcepto = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
        if (tipoConcepto != null) {
          // Index 0 of the value array is the concept code stored in the detail; the entry's name
          // becomes its description.
          modeloDatos.setConceptoRetencion(tipoConcepto.getValor()[0]);
          modeloDatos.setDescripcionConcepto(tipoConcepto.getNombre());
          // When editing, the original concept brings back the stored percentage. Any other
          // concept, and every concept when adding (codigoActual is empty), replaces it with that
          // concept's rate.
          if (!modeloDatos.getConceptoRetencion().equals(codigoActual)) {
            // A concept with no fixed rate starts at "0.00" and its field becomes editable below;
            // a concept with rate "10" copies "10" in and locks the field.
            modeloDatos.setPorcentajeRetencion(tipoConcepto.getValor()[1] == null ? "0.00" : tipoConcepto.getValor()[1]);
          } else {
            modeloDatos.setPorcentajeRetencion(porcentajeActual);
          }

          // Same editability rule as in procesarModeloDatos, applied again on every choice.
          txtPorcentaje.setEditable(tipoConcepto.getValor()[1] == null);
        }
      }
    });

    Combo combo = cvConceptos.getCombo();
    GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gd_combo.widthHint = 150;
    combo.setLayoutData(gd_combo);

    Label lblBaseImponibleImpuesto = new Label(container, SWT.NONE);
    GridData gd_lblBaseImponibleImpuesto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gd_lblBaseImponibleImpuesto.widthHint = 200;
    lblBaseImponibleImpuesto.setLayoutData(gd_lblBaseImponibleImpuesto);
    lblBaseImponibleImpuesto.setText("Base Imponible Imponible Renta");

    txtBaseImponible = new Text(container, SWT.BORDER);
    // Selecting all text on focus lets a typed value replace the old one at once.
    txtBaseImponible.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        txtBaseImponible.selectAll();
      }
    });
    // Allows at most 15 characters; the percentage field allows 5 and the amount field 15.
    txtBaseImponible.setTextLimit(15);
    GridData gd_txtBaseImponible = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gd_txtBaseImponible.widthHint = 125;
    txtBaseImponible.setLayoutData(gd_txtBaseImponible);

    Label lblPorcentajeRetencin = new Label(container, SWT.NONE);
    lblPorcentajeRetencin.setText("Porcentaje Retenci\u00F3n");

    txtPorcentaje = new Text(container, SWT.BORDER);
    txtPorcentaje.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        txtPorcentaje.selectAll();
      }
    });
    txtPorcentaje.setTextLimit(5);
    GridData gd_txtPorcentaje = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gd_txtPorcentaje.widthHint = 125;
    txtPorcentaje.setLayoutData(gd_txtPorcentaje);

    Label lblMontoDeRetencin = new Label(container, SWT.NONE);
    lblMontoDeRetencin.setText("Monto de Retenci\u00F3n");

    txtMontoRetencion = new Text(container, SWT.BORDER);
    txtMontoRetencion.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        txtMontoRetencion.selectAll();
      }
    });
    txtMontoRetencion.setTextLimit(15);
    GridData gd_txtMontoRetencion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gd_txtMontoRetencion.widthHint = 125;
    txtMontoRetencion.setLayoutData(gd_txtMontoRetencion);

    // Bindings are made before procesarModeloDatos so that the combo already holds its input when
    // the stored concept is selected.
    m_bindingContext = initDataBindings();

    procesarModeloDatos();

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // Fixed starting size of 660 by 400 pixels.
    return new Point(660, 400);
  }

  protected DataBindingContext initDataBindings() {
    DataBindingContext bindingContext = new DataBindingContext();
    ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
    // Each concept is labelled by its etiqueta property, read for the elements the content
    // provider knows about.
    IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
    cvConceptos.setLabelProvider(new ObservableMapLabelProvider(observeMap));
    cvConceptos.setContentProvider(listContentProvider);
    // The combo lists the model's tiposDeConceptos property.
    IObservableList tiposDeConceptosModeloValoresObserveList = PojoProperties.list("tiposDeConceptos").observe(modeloValores);
    cvConceptos.setInput(tiposDeConceptosModeloValoresObserveList);
    IObservableValue observeTextTxtBaseImponibleObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseImponible);
    IObservableValue baseImponibleRentaModeloDatosObserveValue = BeanProperties.value("baseImponibleRenta").observe(modeloDatos);
    // Null strategies use the default update strategies in both directions; with SWT.Modify every
    // keystroke is pushed into baseImponibleRenta.
    bindingContext.bindValue(observeTextTxtBaseImponibleObserveWidget, baseImponibleRentaModeloDatosObserveValue, null, null);
    IObservableValue observeTextTxtMontoRetencionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoRetencion);
    IObservableValue valorRetenidoModeloDatosObserveValue = BeanProperties.value("valorRetenido").observe(modeloDatos);
    bindingContext.bindValue(observeTextTxtMontoRetencionObserveWidget, valorRetenidoModeloDatosObserveValue, null, null);
    IObservableValue observeTextTxtPorcentajeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorcentaje);
    IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties.value("porcentajeRetencion").observe(modeloDatos);
    // Because the percentage is bound, the setPorcentajeRetencion calls in the combo listener also
    // show up in txtPorcentaje.
    bindingContext.bindValue(observeTextTxtPorcentajeObserveWidget, porcentajeRetencionModeloDatosObserveValue, null, null);
    return bindingContext;
  }
}
