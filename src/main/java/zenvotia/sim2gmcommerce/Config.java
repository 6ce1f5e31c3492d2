/*
 * Holds the app-wide constants and shared mutable state: key names for data maps, session fields
 * and flags that other screens read and write, shared lists for spinners and maps, network
 * timeouts, and the backend endpoint URLs. Every member is static, so one copy lives for the whole
 * process, and a screen that changes a non-final field changes it for all the others. Each URL
 * joins the host in ip with port 8080 and the ANDR_SIM2G path, and is fixed once when the class is
 * initialised.
 */
package zenvotia.sim2gmcommerce;

import java.util.ArrayList;
import java.util.HashMap;

public class Config {




    //COnstante POUR LES NOM DE COLONNE
    public static final String KEY_USER_NAME = "nom";
    /**
     * User key names, starting with KEY_USER_NAME above. KEY_USER_NAT holds the same text as the
     * literal "nationnalite" that FocalPointFragment puts in its maps, but that fragment does not
     * use the constant, so changing one leaves the other as it is.
     */
    public static final String KEY_USER_CODE = "code";
    public static final String KEY_USER_MAIL = "email";
    public static final String KEY_USER_PASS = "password";
    public static final String KEY_USER_NUM = "numero";
    public static final String KEY_USER_AGE = "age";
    public static final String KEY_USER_SEXE = "sexe";
    public static final String KEY_USER_NAT = "nationnalite";
    public static final String KEY_USER_FONCT = "fonction";
    /**
     * Offer, product and operation keys; as with the user keys, only the string value ever reaches
     * a map, so two constants holding the same text would address the same entry.
     */
    public static final String KEY_NAT_OFF = "nature";
    public static final String KEY_QTE_OFF = "qte";
    public static final String KEY_LIB_OFF = "libelle";
    public static final String KEY_REF = "ref";
    public static final String KEY_NAT_PROD = "natProd";
    public static final String KEY_QTE_PRI = "prix";
    public static final String KEY_OPE_TYPE = "operation";
    public static final String KEY_OPER = "oper_dc";
    public static final String KEY_ACTOR = "actor";



    //COnstante Nombre d'offre affichage
    public static final int NBR_OFFRE = 0;

    //CODE

    public static String CODEOPER = "";
    /**
     * Session values, empty until something assigns them, together with CODEOPER just above.
     * Because they are public static and not final, each keeps whatever the last writer stored
     * until the process ends, and the empty string is the only "unset" marker they have.
     */
    public static String USERNAME = "";
    public static String USERPASS = "";
    public static String NOMOPER = "";
    public static String FONCTION = "";
    public static String NAT = "";
    public static String GROUPE = "";
    public static String PROFIL = "";


    /**
     * Counters kept as strings that start at "0" rather than as ints, so any arithmetic on them
     * needs parsing first, and every writer must store a numeric string for that parsing to work.
     */
    public static String NOBRE1 = "0";
    public static String NOBRE2 = "0";
    public static String NOBRE3 = "0";
    public static String NOBRE4 = "0";
    public static String NOBRE5 = "0";
    public static String NOBRE6 = "0";


    /**
     * Flags start false and, like STATUT at 0, keep their value for the whole process unless
     * something resets them.
     */
    public static boolean MODE4 = false;
    public static boolean MODE5 = false;

    public static int STATUT = 0;

    public static boolean MODE3 = false;

    //TEMPS DE CONNEXION

    public static final int MY_SOCKET_TIMEOUT_MS = 50000;
    /**
     * Timeouts in milliseconds: 50000 is 50 seconds for MY_SOCKET_TIMEOUT_MS above, and 150000
     * here is 150 seconds.
     */
    public static final int MY_SOCKET_TIMEOUT_MS2 = 150000;

    /**
     * Shared list of rows, each row a map from key name to value; being static, rows added by one
     * screen remain for the next unless that screen clears the list first.
     */
    public static ArrayList<HashMap<String, String>> listItemsActor = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> LISTITEMSMAP = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> listItemsOper = new ArrayList<>();


    /**
     * Plain string lists shared the same way, one per set of values; they start empty and nothing
     * in this class fills them.
     */
    public static ArrayList<String> listItemsMarchepar = new ArrayList<String>();
    public static ArrayList<String> listItemsId_Nom = new ArrayList<String>();
    public static ArrayList<String> listItemsId_NomAuto = new ArrayList<String>();
    public static ArrayList<String> listItemsCommodity = new ArrayList<String>();
    public static ArrayList<String> listItemsTypeAni = new ArrayList<String>();
    public static ArrayList<String> listItemsTypeAni1 = new ArrayList<String>();
    public static ArrayList<String> listItemsCommodity1 = new ArrayList<String>();

    public static ArrayList<String> listItemsGoupe = new ArrayList<String>();

    public static ArrayList<String> listItemsUnit = new ArrayList<String>();

    public static ArrayList<String> listItemsDevise = new ArrayList<String>();

    public static ArrayList<String> listItemsspecia = new ArrayList<String>();

    public static ArrayList<String> listItemspays = new ArrayList<String>();

    public static ArrayList<String> listItemsalerte = new ArrayList<String>();

    public static ArrayList<String> listItemsasso = new ArrayList<String>();

    // The backend host: the system property sim2g.host where one is set (tests and runs here),
    // else the app's own server.
    static String ip = System.getProperty("sim2g.host", "server.example");
    public static final String URL_FOR_LOGIN = "http://" + ip + ":8080/ANDR_SIM2G/LoginServlet";
    public static final String URL_OFFER = "http://" + ip + ":8080/ANDR_SIM2G/Offer";
    public static final String URL_LISTE_OFFRE = "http://" + ip + ":8080/ANDR_SIM2G/ListeOfferSerlet";

    public static final String URL_LISTE_OFFREA = "http://" + ip + ":8080/ANDR_SIM2G/ListeOfferASerlet";

    public static final String URL_LISTE_OFFREB = "http://" + ip + ":8080/ANDR_SIM2G/ListeOfferBSerlet";

    public static final String URL_LISTE_OFFRE_DAY = "http://" + ip + ":8080/ANDR_SIM2G/ListeOfferSerletDay";

    public static final String URL_FOR_REGISTRATION = "http://" + ip + ":8080/ANDR_SIM2G/registerServlet";

    public static final String URL_FOR_FOCALPOINT = "http://" + ip + ":8080/ANDR_SIM2G/UsersServlet2";

    public static final String URL_FOR_MAP = "http://" + ip + ":8080/ANDR_SIM2G/mapServlet";

    public static final String URL_ANIMAL_SPINNER = "http://" + ip + ":8080/ANDR_SIM2G/AnimalServlet";

    public static final String URL_ANIMALTYPE_SPINNER = "http://" + ip + ":8080/ANDR_SIM2G/allAnimalType";

    public static final String URL_PRODUCT_SPINNER = "http://" + ip + ":8080/ANDR_SIM2G/allProduct";

    public static final String URL_PRODUIT_SPINNER = "http://" + ip + ":8080/ANDR_SIM2G/allProduit";

    public static final String URL_FOR_CALCUL = "http://" + ip + ":8080/ANDR_SIM2G/calculServlet";

    public static final String URL_FOR_LOGIN_CH = "http://" + ip + ":8080/ANDR_SIM2G/ChangeLoginServlet";

    public static final String URL_FOR_INVITE = "http://" + ip + ":8080/ANDR_SIM2G/userInviteServlet";

    public static final String URL_FOR_DROIT = "http://" + ip + ":8080/ANDR_SIM2G/droitServlet";

    public static final String URL_GROUPE = "http://" + ip + ":8080/ANDR_SIM2G/groupeServlet";

    public static final String URL_UNIT = "http://" + ip + ":8080/ANDR_SIM2G/unitServlet";

    public static final String URL_DEVISE = "http://" + ip + ":8080/ANDR_SIM2G/devisesServlet";

    public static final String URL_FOR_REGISTRATIONACTOR = "http://" + ip + ":8080/ANDR_SIM2G/newActeurServlet";

    public static final String URL_FOR_VALIDE = "http://" + ip + ":8080/ANDR_SIM2G/valideServlet";

    public static final String URL_FOR_SUPP = "http://" + ip + ":8080/ANDR_SIM2G/suppOffreServlet";
    public static final String URL_FOR_SUPACTOR = "http://" + ip + ":8080/ANDR_SIM2G/suppActorServlet";

    public static final String URL_FOR_SUPA = "http://" + ip + ":8080/ANDR_SIM2G/suppAlerteServlet";
    public static final String URL_FOR_MODIFOFF = "http://" + ip + ":8080/ANDR_SIM2G/motifOffreServlet";

    public static final String URL_FOR_CONCLU = "http://" + ip + ":8080/ANDR_SIM2G/concluServlet";

    public static final String URL_FOR_ALERTEENV = "http://" + ip + ":8080/ANDR_SIM2G/attribuerServlet";

    public static final String URL_FOR_ALERTE = "http://" + ip + ":8080/ANDR_SIM2G/allAlerteServlet";

    /**
     * Same servlet path as URL_ACTOR_INFO further down, so both constants address one endpoint.
     */
    public static final String URL_ACTOR_INFO2 = "http://" + ip + ":8080/ANDR_SIM2G/ActeurInfo";

    public static final String URL_RETIRER_ALERTE = "http://" + ip + ":8080/ANDR_SIM2G/allAlerte";

    public static final String URL_DEMANDE_PRIX = "http://" + ip + ":8080/ANDR_SIM2G/DemandePrixAAServlet";

    public static final String URL_DEMANDE_PRIXP2 = "http://" + ip + ":8080/ANDR_SIM2G/DemandePrix2BServlet";

    public static final String URL_FOR_MOTIFACTEUR = "http://" + ip + ":8080/ANDR_SIM2G/ModifActeurServlet";

    public static final String URL_FOR_RECHERCHEACTEUR = "http://" + ip + ":8080/ANDR_SIM2G/rechercheActeurServlet";

    public static final String URL_ACTOR_SPINNER = "http://" + ip + ":8080/ANDR_SIM2G/allActors";

    public static final String URL_ACTOR_INFO = "http://" + ip + ":8080/ANDR_SIM2G/ActeurInfo";

    public static final String URL_FOR_PRESENTATIONDAY = "http://" + ip + ":8080/ANDR_SIM2G/presentationDayServlet";

    public static final String URL_FOR_MOTIFCOLLP = "http://" + ip + ":8080/ANDR_SIM2G/modifBPServlet";

    public static final String URL_FOR_SUPP2 = "http://" + ip + ":8080/ANDR_SIM2G/suppCollecteServlet";

    public static final String URL_MARCHESPINNER = "http://" + ip + ":8080/ANDR_SIM2G/allMarkets";

    public static final String URL_FOR_DEVALIDE = "http://" + ip + ":8080/ANDR_SIM2G/userDevalideServlet";

    public static final String URL_FOR_MAPD = "http://" + ip + ":8080/ANDR_SIM2G/mapDispoServlet";

    public static final String URL_FOR_RETIRER = "http://" + ip + ":8080/ANDR_SIM2G/retirerServlet";

    public static final String URL_FOR_ASSO = "http://" + ip + ":8080/ANDR_SIM2G/allAssociationServlet";

    /**
     * New endpoints follow the same pattern of host, port 8080 and the ANDR_SIM2G path, built from
     * ip at class load.
     */
    public static final String URL_FOR_SPECIA = "http://" + ip + ":8080/ANDR_SIM2G/allSpecialiteServlet";



}
