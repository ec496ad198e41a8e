/*
 * A card button on the game board that shows either the default face or a picture chosen by
 * number, each scaled by one factor given at construction. The constructor scales and sets the
 * default face; showPicture and hidePicture then swap the background between the game picture and
 * the default face, both going through resizeImage. The matched flag is only stored here and read
 * back by callers.
 */
package mivinex.unicornmemorygameapk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;

// class card extends AppCompatImageButton

public class Card extends AppCompatImageButton {

    private int cardWidth = 250; // default card width(px)
    private int cardHeight = 250; // default card height(px)

    private boolean matched = false; // default card is unmatched
    private int id; //card id

    private  Drawable defaultCardImageIcon = getResources().getDrawable(R.drawable.defaultcard); // default card image
    private  Drawable resizedDefaultCardImageIcon=null;
    private  Drawable resizedGameCardImageIcon=null;

    private double scaleFactorOfCard;

    //Resize gameboard card by the given scale factor
    Card(Context context, int id, double scaleFactorOfCard){
        super(context);
        // Stores the id in this class's own field; because getId is overridden too, the id read
        // back is this value, not one kept by the View superclass.
        this.setId(id);
        this.scaleFactorOfCard = scaleFactorOfCard;

        resizedDefaultCardImageIcon = resizeImage(defaultCardImageIcon,scaleFactorOfCard);
        this.setBackground(resizedDefaultCardImageIcon);
    }

    //set id
    @Override
    public void setId(int id){
        this.id = id;
    }


    //get id
    @Override
    public int getId(){
        return this.id;
    }


    //set matched
    public void setMatched(boolean assign){
        this.matched = assign;
    }
    //check is matched or not
    public boolean getMatched(){

        return this.matched;
    }


    public void setPicture(int id){
    }


    //Show game card picture
    public void showPicture(int id, String packageNAME){
        try{
            // Pictures are found by name: id 7 looks up the drawable named c7 in the given
            // package; if none exists, getIdentifier gives 0, getDrawable throws, and the
            // exception is printed, leaving the background unchanged.
            String picName = "c"+id;
            int pictureResource=getResources().getIdentifier(picName,"drawable",packageNAME);

            //APLY PICTURE FOR matched/nonmatched card
            resizedGameCardImageIcon = resizeImage(getResources().getDrawable(pictureResource),scaleFactorOfCard);
            this.setBackground(resizedGameCardImageIcon);

        }catch(Exception e){
            System.out.println(e);
        }
    }

    //Hide game card picture
    public void hidePicture(){
        try{

            resizedDefaultCardImageIcon = resizeImage(getResources().getDrawable(R.drawable.defaultcard),scaleFactorOfCard);
            this.setBackground(resizedDefaultCardImageIcon);

        }catch(Exception e){
            System.out.println(e);
        }
    }


    //image resize
    public Drawable resizeImage(Drawable image, double scalefactor) {

        if (image != null) {
            if (image instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable)image).getBitmap();
                // Size is rounded after scaling: a 250 px wide image with factor 0.5 becomes 125
                // px. Drawables that are not bitmaps skip this and are returned unscaled.
                int sizeX = (int)(Math.round(image.getIntrinsicWidth() * scalefactor));
                int sizeY = (int)(Math.round(image.getIntrinsicHeight() * scalefactor));
                Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
                return new BitmapDrawable(getResources(),bitmapResized);
            }
        }
        return image;
    }

}
