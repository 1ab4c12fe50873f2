/*
 * Holds the PDF output settings as public fields that other writer classes, such as PDFCatalog,
 * read directly. init loads the defaults, setProperty overwrites one field from a string key and
 * value, and getProperties writes every field back under the same keys, so settings can round-trip
 * through a Properties object. getPermissions derives the permission flags either from an explicit
 * value or from the individual restriction fields, depending on the encryption level.
 */
package oracle.xdo.generator.pdf;

import java.util.Properties;

import oracle.xdo.common.security.PDFPermissions;

public class PDFProperties
{
    public boolean mDoCompress;
    public boolean mDoEncrypt;
    public String mUserPass;
    public String mOwnerPass;
    /**
     * Explicit permission bits; 0 (PERMISSIONS_NOT_SET) makes getPermissions derive them from the
     * restriction fields instead.
     */
    public int mPermissions;

    /**
     * One of the ENC_LEVEL constants; 0 selects the 40-bit permission rules, and any other value
     * selects the 128-bit ones.
     */
    public int mEncryptionLevel;
    /**
     * These four restriction flags feed only the 40-bit permission calculation.
     */
    public boolean mNoPrinting;
    public boolean mNoChanging;
    public boolean mNoCopying;
    public boolean mNoFormFields;
    /**
     * These four fields feed the 128-bit calculation instead; the two Allowed fields are integer
     * levels passed through unchanged.
     */
    public boolean mEnableAccessibility;
    public boolean mEnableCopying;
    public int mChangesAllowed;
    public int mPrintingAllowed;
    public boolean mHideToolbar;
    public boolean mHideMenubar;
    /**
     * PDFCatalog compares these against exact strings, so they must be non-null before the catalog
     * is written; init sets them.
     */
    public String mPrintScaling;
    public String mDuplex;
    public int mNumCopies;
    public boolean mReplaceSmartQuotes;
    public String  mFileID;
    public String mDigitSubstitution;
    public boolean mFontEmbedding;
    public float   mPDFVersion;

    public static final int PERMISSIONS_NOT_SET = 0;
    
    public static final int ENC_LEVEL_RC4_40   = 0;
    public static final int ENC_LEVEL_RC4_128  = 1;
    public static final int ENC_LEVEL_AES_128  = 2;

    /**
     * Must run before use: it sets every field except mDigitSubstitution and mPDFVersion, which
     * stay null and 0.0 unless setProperty supplies them.
     */
    public void init()
    {
        mDoCompress = true;
        mDoEncrypt = false;
        mUserPass = "";
        mOwnerPass = "";
        mPermissions = 0;
        mEncryptionLevel = 0;
        mNoPrinting = false;
        mNoChanging = false;
        mNoCopying  = false;
        mNoFormFields = false;
        mEnableAccessibility = true;
        mEnableCopying = false;
        mChangesAllowed = 0;
        mPrintingAllowed = 0;
        mHideToolbar = false;
        mHideMenubar = false;
        mPrintScaling = "AppDefault";
        mDuplex = "None";
        mNumCopies = 1;
        mReplaceSmartQuotes = true;
        mFontEmbedding = true;
        mFileID = null;
    }

    /**
     * Only the exact lowercase string true gives true; True, yes or 1 all give false, and a null
     * value throws NullPointerException.
     */
    private boolean parseBoolean(String val)
    {
        if(val.equals("true"))
            return true;
        else
            return false;        
    }
    
    /**
     * Unknown keys are ignored. Numeric keys go through Integer.parseInt or Float.parseFloat, so a
     * malformed value such as 2.5 for pdf-number-of-copies throws NumberFormatException and leaves
     * the field unchanged.
     */
    public void setProperty(String key, String val)
    {
        if(key.equals("pdf-compression"))
        {
            mDoCompress = parseBoolean(val);
        }
        else if(key.equals("pdf-security"))
        {
            mDoEncrypt = parseBoolean(val);
        }
        else if(key.equals("pdf-open-password"))
        {
            mUserPass = val;
        }
        else if(key.equals("pdf-permissions-password"))
        {
            mOwnerPass = val;
        }
        else if(key.equals("pdf-permissions"))
        {
            mPermissions = Integer.parseInt(val);
        }
        else if(key.equals("pdf-encryption-level"))
        {
            mEncryptionLevel = Integer.parseInt(val);
        }
        else if(key.equals("pdf-no-printing"))
        {
            mNoPrinting = parseBoolean(val);
        }
        else if(key.equals("pdf-no-changing-the-document"))
        {
            mNoChanging = parseBoolean(val);
        }
        else if(key.equals("pdf-no-cceda"))
        {
            mNoCopying = parseBoolean(val);
        }
        else if(key.equals("pdf-no-accff"))
        {
            mNoFormFields = parseBoolean(val);
        }
        else if(key.equals("pdf-enable-accessibility"))
        {
            mEnableAccessibility = parseBoolean(val);
        }
        else if(key.equals("pdf-enable-copying"))
        {
            mEnableCopying = parseBoolean(val);
        }
        else if(key.equals("pdf-changes-allowed"))
        {
            mChangesAllowed = Integer.parseInt(val);
        }
        else if(key.equals("pdf-printing-allowed"))
        {
            mPrintingAllowed = Integer.parseInt(val);
        }
        else if(key.equals("pdf-hide-menubar"))
        {
            // Same rule as parseBoolean: only the exact string true sets the flag.
            if(val.equals("true"))
                mHideMenubar = true;
            else
                mHideMenubar = false;
        }
        else if(key.equals("pdf-hide-toolbar"))
        {
            if(val.equals("true"))
                mHideToolbar = true;
            else
                mHideToolbar = false;
        }
        else if(key.equals("pdf-print-scaling"))
        {
            mPrintScaling = val;
        }
        else if(key.equals("pdf-print-duplex"))
        {
            mDuplex = val;
        }
        else if(key.equals("pdf-number-of-copies"))
        {
            mNumCopies = Integer.parseInt(val);
        }
        else if(key.equals("pdf-fileid"))
        {
            mFileID = val;
        }
        else if(key.equals("pdf-replace-smartquotes"))
        {
            mReplaceSmartQuotes = parseBoolean(val);
        }
        else if(key.equals("digit-substitution"))
        {
            mDigitSubstitution = val;
        }
        else if(key.equals("pdf-font-embedding"))
        {
            mFontEmbedding = parseBoolean(val);
        }
        else if(key.equals("pdf-version"))
        {
            mPDFVersion = Float.parseFloat(val);
        }
    }

    /**
     * Uses the same key names that setProperty accepts, so feeding each pair back through
     * setProperty restores the fields.
     */
    public void getProperties(Properties props)
    {
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-compression", mDoCompress);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-security", mDoEncrypt);
        oracle.xdo.generator.pdf.PropsUtil.putString(props, "pdf-open-password", mUserPass);
        oracle.xdo.generator.pdf.PropsUtil.putString(props, "pdf-permissions-password", mOwnerPass);
        oracle.xdo.generator.pdf.PropsUtil.putInt(props, "pdf-permissions", mPermissions);
        oracle.xdo.generator.pdf.PropsUtil.putInt(props, "pdf-encryption-level", mEncryptionLevel);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-no-printing", mNoPrinting);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-no-changing-the-document", mNoChanging);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-no-cceda", mNoCopying);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-no-accff", mNoFormFields);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-enable-accessibility", mEnableAccessibility);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-enable-copying", mEnableCopying);
        oracle.xdo.generator.pdf.PropsUtil.putInt(props, "pdf-changes-allowed", mChangesAllowed);
        oracle.xdo.generator.pdf.PropsUtil.putInt(props, "pdf-printing-allowed", mPrintingAllowed);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-hide-toolbar", mHideToolbar);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-hide-menubar", mHideMenubar);
        oracle.xdo.generator.pdf.PropsUtil.putString(props, "pdf-print-scaling", mPrintScaling);
        oracle.xdo.generator.pdf.PropsUtil.putString(props, "pdf-print-duplex", mDuplex);
        oracle.xdo.generator.pdf.PropsUtil.putInt(props, "pdf-number-of-copies", mNumCopies);
        oracle.xdo.generator.pdf.PropsUtil.putString(props, "pdf-fileid", mFileID);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-replace-smartquotes", mReplaceSmartQuotes);
        oracle.xdo.generator.pdf.PropsUtil.putString(props, "digit-substitution", mDigitSubstitution);
        oracle.xdo.generator.pdf.PropsUtil.putBoolean(props, "pdf-font-embedding", mFontEmbedding);        
        oracle.xdo.generator.pdf.PropsUtil.putFloat(props, "pdf-version", mPDFVersion);        
    }

    /**
     * A non-zero explicit value wins. Otherwise level 0 builds the 40-bit flags from the four No
     * flags, and every other level, including AES 128, builds the 128-bit flags from the printing
     * and change levels plus the copying and accessibility switches. With init defaults (level 0,
     * nothing restricted) the 40-bit helper receives four false values.
     */
    public int getPermissions()
    {
        if(this.mPermissions != PERMISSIONS_NOT_SET)
            return this.mPermissions;
     
        else
        {
            int perm;
            if(mEncryptionLevel == ENC_LEVEL_RC4_40)
            {
                perm = PDFPermissions.get40BitPermissions(this.mNoPrinting, 
                                                       this.mNoChanging,
                                                       this.mNoCopying,
                                                       this.mNoFormFields);
            }
            else
            {            
                perm = PDFPermissions.get128BitPermissions(this.mPrintingAllowed,
                                                        this.mChangesAllowed,
                                                        this.mEnableCopying,
                                                        this.mEnableAccessibility);
            }

            return perm;
        }
    }    
}
