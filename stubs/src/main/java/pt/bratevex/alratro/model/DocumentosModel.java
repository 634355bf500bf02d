// Stand-in for the data model's data sets of the Documentos area.
package pt.bratevex.alratro.model;

public class DocumentosModel {
}
