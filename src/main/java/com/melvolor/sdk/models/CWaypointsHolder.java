/*
 * Holds a grid of waypoint cells, each TYPE_DOT_GREEN (0) or TYPE_DOT_RED (1), and converts it to
 * and from a comma-separated digit string and a flat row-major byte array. A grid comes from
 * parsing a string against a given width and height, from an array passed in, or lazily from raw
 * bytes that deserialize unpacks on its first call. Until that call, a holder built from bytes has
 * no grid. serializeBytes trusts the isEmpty flag while isEmpty() scans the cells, so checkState
 * brings the flag back in line after cells change.
 */
package com.melvolor.sdk.models;

import android.text.TextUtils;
import android.widget.Toast;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.utils.MemoryUtils;
import com.melvolor.sdk.utils.TimerLog;

import java.io.Serializable;
import java.util.Arrays;

public class CWaypointsHolder implements Serializable
{
    public static final float DEFAULT_DIAMETER = 0.75f;
    /**
     * Indexed [x][y]: the outer index runs over width (one comma-separated line each) and the
     * inner index over height (one character each).
     */
    private byte[][]          waypoints;
    private float             diameter         = DEFAULT_DIAMETER;
    /**
     * Pending row-major bytes from the byte[] constructor; deserialize consumes them and then sets
     * this to null.
     */
    private byte[]            serialized;
    /**
     * Read only by serializeBytes; it can disagree with isEmpty(), which ignores this field and
     * scans the cells.
     */
    private boolean           isEmpty;
    /**
     * True only after fill, until setWaypoints or deserialize runs, or checkState finds a green
     * cell.
     */
    private boolean           filledWithIgnore;
    private boolean           canBeDeserialized;

    public static final byte  TYPE_DOT_GREEN   = 0;
    public static final byte  TYPE_DOT_RED     = 1;

    /**
     * Same value as TYPE_DOT_RED, so fill produces an all-red grid.
     */
    public static final byte  TYPE_DEFAULT     = 1;

    public CWaypointsHolder( )
    {
    }

    /**
     * Keeps the bytes packed, because width and height are only supplied later to deserialize;
     * waypoints stays null until then.
     */
    public CWaypointsHolder( final byte[] serialized )
    {
        this.serialized = serialized;
        isEmpty = true;
        filledWithIgnore = false;
        canBeDeserialized = serialized != null;
    }

    public CWaypointsHolder( final byte[][] waypoints )
    {
        setWaypoints( waypoints );
    }

    public void setCanBeDeserialized( boolean canBeDeserialized )
    {
        this.canBeDeserialized = canBeDeserialized;
    }

    /**
     * Rows are copied cell by cell, so edits to the copy's grid don't reach this holder, but the
     * pending serialized array is shared. A source with null waypoints yields a zero-row grid, the
     * result of the constructor's setWaypoints(null).
     */
    public CWaypointsHolder copy( )
    {
        final CWaypointsHolder copyHolder = new CWaypointsHolder( ( byte[][] ) null );
        copyHolder.copyWaypoints( waypoints );
        copyHolder.serialized = serialized;
        copyHolder.diameter = this.diameter;
        copyHolder.isEmpty = isEmpty;
        copyHolder.filledWithIgnore = filledWithIgnore;
        copyHolder.canBeDeserialized = canBeDeserialized;
        return copyHolder;
    }

    private void copyWaypoints( final byte[][] waypoints )
    {
        if( waypoints != null )
        {
            this.waypoints = new byte[ waypoints.length ][ ];
            int index = 0;
            for( byte[] row : waypoints )
            {
                this.waypoints[ index ] = new byte[ row.length ];
                System.arraycopy( row, 0, this.waypoints[ index ], 0, row.length );
                index++ ;
            }
        }
    }

    public byte[][] getWaypoints( )
    {
        return waypoints;
    }

    public void setDiameter( final float diameter )
    {
        this.diameter = diameter;
    }

    public float getDiameter( )
    {
        return diameter;
    }

    /**
     * The array is kept by reference. Clearing canBeDeserialized makes a later deserialize ignore
     * any pending bytes.
     */
    public void setWaypoints( final byte[][] waypoints )
    {
        if( waypoints == null )
        {
            this.waypoints = new byte[ 0 ][ 0 ];
            isEmpty = true;
        }
        else
        {
            this.waypoints = waypoints;
            isEmpty = waypoints.length == 0;
        }
        filledWithIgnore = false;
        canBeDeserialized = false;
    }

    /**
     * Empty means no cell is TYPE_DOT_GREEN: [[1,1],[1,0]] returns false, while [[1,1]] and a
     * zero-row grid return true.
     */
    public boolean isEmpty( )
    {
        if( waypoints == null )
        {
            return true;
        }
        for( byte[] row : this.waypoints )
        {
            for( byte item : row )
            {
                if( item == 0 )
                {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean canBeDeserialized( )
    {
        return canBeDeserialized;
    }

    public boolean isFilledWithIgnore( )
    {
        return filledWithIgnore;
    }

    public static CWaypointsHolder parse( final byte[] siteWaypoints )
    {
        return new CWaypointsHolder( siteWaypoints );
    }

    /**
     * Lines map to x and characters to y. Missing input is padded red, and input beyond width or
     * height is ignored. Example: "0101,011" with width 2 and height 4 gives [0,1,0,1] and
     * [0,1,1,1], with the last cell padded.
     */
    public static CWaypointsHolder parse( String siteWaypoints, final int width, final int height )
    {
        final TimerLog logger = new TimerLog( "CWaypointsHolder.parse(" + width + "x" + height + ")" );
        if( siteWaypoints == null || siteWaypoints.isEmpty() )
        {
            // Builds width groups of height '1' characters, each followed by a comma; split drops
            // the trailing empty piece, which leaves exactly width lines. With width 0 the string
            // stays empty, and the method falls through to an empty holder.
            StringBuilder newWaypoints = new StringBuilder();
            Log.w( "CWaypointsHolder", "Generating a new, completely closed waypoint string of size " + width + " by " + height );
            for( int y = 0; y < width; y++ )
            {
                for( int x = 0; x < height; x++ )
                {
                    newWaypoints.append( "1" );
                }
                newWaypoints.append( "," );
            }
            siteWaypoints = newWaypoints.toString();
        }
        if( !TextUtils.isEmpty( siteWaypoints ) )
        {
            if( siteWaypoints.contains( ".png" ) )
            {// image reference instead of a grid: start with a fully closed grid
                logger.done();
                return new CWaypointsHolder( ( byte[][] ) null ).fill( width, height );
            }
            //.   "0101,01011,0101" // site waypoints sample
            final String[] lines = siteWaypoints.split( "," );
            int charIndex;
            char currentChar;
            final byte[][] bWpData = new byte[ width ][ height ];

            for( int x = 0; x < width; x++ )
            {
                if( x >= lines.length )
                {
                    Arrays.fill( bWpData[ x ], TYPE_DOT_RED );
                }
                else
                {
                    final char[] currentRow = lines[ x ].toCharArray();
                    final int rowLength = lines[ x ].length();
                    for( int y = 0; y < height; y++ )
                    {
                        charIndex = y;
                        if( charIndex >= rowLength )
                        {
                            bWpData[ x ][ y ] = TYPE_DOT_RED;
                            continue;
                        }
                        currentChar = currentRow[ charIndex ];
                        if( currentChar == '1' )
                        {
                            bWpData[ x ][ y ] = TYPE_DOT_RED;
                        }
                        else if( currentChar == '0' )
                        {
                            bWpData[ x ][ y ] = TYPE_DOT_GREEN;
                        }
                    }
                }
            }

            logger.done();
            return new CWaypointsHolder( bWpData );
        }
        logger.done();
        return new CWaypointsHolder( ( byte[][] ) null );
    }

    /**
     * Each byte is written as its decimal number, with commas between rows and none after the
     * last, in the format parse reads: [[0,1],[1,1]] gives "01,11".
     */
    public String serialize( )
    {
        final StringBuilder result = new StringBuilder();

        final int length = this.waypoints.length - 1;
        int i = 0;
        for( byte[] row : this.waypoints )
        {
            for( byte item : row )
            {
                result.append( item );
            }
            if( i != length )
            {
                result.append( "," );
            }
            i++ ;
        }
        return result.toString();
    }

    /**
     * Checks the isEmpty flag, not the cells. Row i lands at offset i times the first row's
     * length: a 3 by 4 grid gives 12 bytes with row 2 at 8..11, the layout deserialize reads.
     */
    public byte[] serializeBytes( )
    {
        if( isEmpty )
        {
            return new byte[ 0 ];
        }
        // every row is taken to be as long as the first one
        final int length = waypoints.length > 0 ? waypoints[ 0 ].length : 0;
        byte[] result = new byte[ this.waypoints.length * length ];
        Log.i( "WAYPOINTS", "SERIALIZE: " + waypoints.length + "x" + length + "=" + result.length );
        for( int i = 0; i < this.waypoints.length; i++ )
        {
            System.arraycopy( this.waypoints[ i ], 0, result, i * length, length );
        }
        return result;
    }

    /**
     * The flags are set after setWaypoints because it resets filledWithIgnore to false. If the
     * memory check fails, only a toast is posted and the old grid is kept, yet the flags are still
     * set.
     */
    public CWaypointsHolder fill( final int width, final int height )
    {
        if( MemoryUtils.checkMemory( width * height ) )
        {
            final byte[][] waypoints = new byte[ width ][ height ];
            for( final byte[] row : waypoints )
            {
                Arrays.fill( row, TYPE_DEFAULT );
            }
            setWaypoints( waypoints );
        }
        else
        {
            CApplication.BUS.post( new ToastEvent( R.string.does_not_have_memory, Toast.LENGTH_LONG ) );
        }
        isEmpty = true;
        filledWithIgnore = true;
        return this;
    }

    /**
     * Runs at most once. After the bytes are unpacked, or the grid is filled for null or empty
     * bytes, canBeDeserialized is false and later calls return at once.
     */
    public void deserialize( final int width, final int height )
    {
        if( !canBeDeserialized )
        {
            return;
        }
        if( serialized == null || serialized.length == 0 )
        {
            fill( width, height );
            serialized = null;
            canBeDeserialized = false;
            return;
        }
        waypoints = new byte[ width ][ height ];
        final int length = width * height;
        // A size mismatch is only logged. The copy below pads cells missing from the bytes red.
        if( length != serialized.length )
        {
            Log.e( "WAYPOINTS", "DESERIALIZE: " + width + "x" + height + "=" + length + " vs " + serialized.length );
        }
        else
        {
            Log.i( "WAYPOINTS", "DESERIALIZE: " + width + "x" + height + "=" + length + " vs " + serialized.length );
        }
        for( int i = 0; i < width; i++ )
        {
            waypoints[ i ] = new byte[ height ];
            // count clamps to the bytes left for row i. With width 2, height 3 and 4 bytes, row 0
            // gets 3 and row 1 gets min(3, 4 - 3) = 1.
            final int count = Math.max( 0, Math.min( height, serialized.length - i * height ) );
            if( count > 0 )
            {
                System.arraycopy( serialized, i * height, waypoints[ i ], 0, count );
            }
            Arrays.fill( waypoints[ i ], count, height, TYPE_DOT_RED );
        }
        // Taken from the width, not the cells; checkState recomputes it from the content.
        isEmpty = width == 0;
        serialized = null;
        canBeDeserialized = false;
        filledWithIgnore = false;
    }

    /**
     * Recomputes the isEmpty flag by scanning for a TYPE_DOT_GREEN cell and stops at the first one
     * found. Finding one also clears filledWithIgnore; an all-red grid leaves filledWithIgnore
     * unchanged.
     */
    public void checkState( )
    {
        boolean isEmpty = true;

        for( byte[] waypoint : this.waypoints )
        {
            for( byte row : waypoint )
            {
                if( row == 0 )
                {
                    isEmpty = false;
                    break;
                }
            }

            if( !isEmpty )
            {
                break;
            }
        }
        this.isEmpty = isEmpty;
        if( !isEmpty )
        {
            filledWithIgnore = false;
        }
    }
}
