package velrato.android.app.cardio;

/**
 * Concrete application class.<br>
 */
public class VirtuaGymCardio extends CardioApplication {

}
