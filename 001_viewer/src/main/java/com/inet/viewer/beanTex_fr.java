/*
 * Supplies the viewer's French display strings under the keys of the English table in beanTex. It
 * declares no parent of its own. Keys it lacks are resolved only through the chain that
 * ResourceBundle.getBundle attaches, which ends at beanTex.
 */
package com.inet.viewer;

import java.util.ListResourceBundle;

public class beanTex_fr extends ListResourceBundle
{
    /**
     * This table covers the tree messages and drilldown but not PriMa, fit, ignore and NoFit, so
     * those four must come from the parent bundle. The NoRN value is the same text as in beanTex,
     * so that message reads in English under this locale as well.
     */
    static final Object[][] contents =
    {
        // LOCALIZED
        {"NoRN",
         "No Report Name OR Engine !  (Set PARAM name=\"ReportName\"  value= ) OR setReportData(engine)"},
    {"FnoF","Fichier non trouvé: "},
        {"NoSrv","ERREUR Serveur"},
        {"busy","[occupé]"},
        {"page","Page"},
        {"of","de"},
        {"PrOp","Options d'impression"},
        {"all","Tout"},
        {"from","de"},
        {"to_Label","à"},
        {"curr","Page active"},
        {"ok","OK"},
        {"canc","Annuler"},
        {"AbPr","Annule l'impression ..."},
        {"SecEx","Exception Sécurité !!!"},
        {"PriNo","Imprimante non trouvée !  Impression refusée."},
        {"LabExp","   Export"},
        {"ExpForm","Format d'export"},
        {"SaAs","Enregistrer sous"},
        {"Search","Rechercher"},
        {"AbEx","Export annulé ..."},
        {"NoFiNa","Le nom du fichier d'export est requis"},
        {"NoFiFo","Format de fichier non supporté !"},
        {"ExpErr","Export a echoué:"},
        {"ExpEnd","Export complété"},
        {"DelErr","ne peut pas être supprimé. Le fichier est probablement utilisé."},
        {"ExpNotPos","Un autre export est en cours."},
        {"Information","L'information"},
        {"refr","Rafraîchir"},
        {"start","Première page"},
        {"minus","Page précédente"},
        {"plus","Page suivante"},
        {"ende","Dernière page"},
        {"actp","Page active"},
        {"printB","Imprimer le rapport"},
        {"pageB","Dialogue page"},
        {"scaleCh","Facteur de zoom"},
        {"exportB","Exporter le rapport"},
        {"close","Fermer la vue active"},
        {"searchB","Poursuivre la recherche"},
        {"search","Rechercher le texte"},
        {"RePa","Entrer les paramètres du rapport"},
        {"Back","<< Précédent"},
        {"Next","Suivant >>"},
        {"EV","Entrer une valeur pour le champ: "},
        {"PH","Hauteur Page "},
        {"PW","Largeur Page"},
        {"notfound","Texte non trouvé"},
        {"loaderror","Erreur lors du chargement de la page:"},
        {"preview","Aperçu"},
        {"subreport","Sous-rapport"},
        {"load","chargement..."},
        {"error","Une erreur s'est produite:"},
        {"NodeAlreadyExists","Le niveau existe déjà dans la hiérarchie."},
        {"EmptyStrings","Chaînes vides dans la structure."},
        {"NoRootLevelNode","Hiérarchie sans en-tête."},
        {"NoParent","Niveau sans parent immédiat.  Vérifier l'indentation pour: "},
        {"drilldown", "Détails"}
    };

    /**
     * Returns the shared static array; ListResourceBundle builds its lookup map from it once, on
     * first access, so later changes to the rows do not show up in lookups.
     */
    public Object[][] getContents()
    {
        return contents;
    }
}
