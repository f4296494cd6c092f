/*
 * Supplies the viewer's Spanish display strings under the same keys as the English table in
 * beanTex. Unlike the German bundle, it sets no parent itself. Keys it omits therefore depend on
 * the parent chain that ResourceBundle.getBundle builds, which ends at the base beanTex bundle.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

public class beanTex_es extends ListResourceBundle
{
    /**
     * Keys missing here must come from that parent: PriMa, fit, ignore, NoFit, drilldown and the
     * tree messages NodeAlreadyExists, EmptyStrings, NoRootLevelNode and NoParent. On an instance
     * with no parent, asking for any of them throws MissingResourceException.
     */
    static final Object[][] contents =
    {
    // LOCALIZED
        {"FnoF","Fichero no encontrado: "},
        {"NoRN",
         "¡ Falta el nombre del report o engine no especificado !  (Set PARAM name=\"ReportName\"  value= ) o utilice setReportData(engine)"},
        {"NoSrv","ERROR en el servidor"},
        {"busy","[Actualizando..]"},
        {"page","Página"},
        {"of","de"},
        {"PrOp","Opciones de impresión"},
        {"all","Todo"},
        {"from","desde"},
        {"to_Label","hasta"},
        {"curr","Página actual"},
        {"ok","Aceptar"},
        {"canc","Cancelar"},
        {"AbPr","Cancelar Impresión ..."},
        {"SecEx","¡¡¡ Excepción de seguridad !!!"},
        {"PriNo","¡ Impresora desconocida !  Impresión denegada."},
        {"LabExp","   Exportar"},
        {"ExpForm","Formato de exportación"},
        {"SaAs","Guardar como"},
        {"Search","Examinar"},
        {"AbEx","Exportación cancelada ..."},
        {"NoFiNa","Aquí Se requiere el nombre del fichero exportado"},
        {"NoFiFo","¡ Formato no soportado !"},
        {"ExpErr","Fallo al exportar:"},
        {"ExpEnd","Exportación completada"},
        {"DelErr","Imposible borrar. El fichero posiblemente este en uso."},
        {"ExpNotPos","Se está procesando otra exportación."},
        {"Information","Información"},
        {"refr","Actualizar"},
        {"start","Primera Página"},
        {"minus","Página anterior"},
        {"plus","Página siguiente"},
        {"ende","Última Página"},
        {"actp","Página Actual"},
        {"printB","Imprimir informe"},
        {"pageB","Configurar página"},
        {"scaleCh","Zoom"},
        {"exportB","Exportar informe"},
        {"close","Cerrar vista actual"},
        {"searchB","Buscar siguiente"},
        {"search","Buscar texto"},
        {"RePa"," Introducir los parámetros del informe"},
        {"Back","<< Anterior"},
        {"Next","Siguiente >>"},
        {"EV","Introducir valor para el párametro: "},
        {"PH","Alto de página"},
        {"PW","Ancho de página"},
        {"notfound","Texto no encontrado"},
        {"loaderror","Error al cargar la página:"},
        {"preview","Vista preliminar"},
        {"subreport","Subinforme"},
        {"load","cargando..."},
        {"error","Ha ocurrido un error:"}
    };

    /**
     * Returns the static table itself; ListResourceBundle copies its rows into a lookup map on
     * first access, so later edits are not seen.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
