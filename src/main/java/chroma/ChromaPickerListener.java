package chroma;

/** Told of the colour picked in a ChromaPreference dialog. */
public interface ChromaPickerListener {

    void onColourChanged(int colour, boolean isDefaultColour);
}
