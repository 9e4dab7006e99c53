package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class attr {
        public static final int borderAlpha = 2130968676;
        public static final int borderColor = 2130968677;
        public static final int borderLength = 2130968678;
        public static final int borderWidth = 2130968679;
        public static final int cornerRadius = 2130968818;
        public static final int finderOffset = 2130968939;
        public static final int laserColor = 2130969030;
        public static final int laserEnabled = 2130969031;
        public static final int maskColor = 2130969140;
        public static final int roundedCorner = 2130969245;
        public static final int shouldScaleToFill = 2130969266;
        public static final int squaredFinder = 2130969285;

        private attr() {
        }
    }

    public static final class color {
        public static final int viewfinder_border = 2131100208;
        public static final int viewfinder_laser = 2131100209;
        public static final int viewfinder_mask = 2131100210;

        private color() {
        }
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131427352;
        public static final int viewfinder_border_width = 2131427353;

        private integer() {
        }
    }

    public static final class styleable {
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
        public static final int[] BarcodeScannerView = {2130968676, 2130968677, 2130968678, 2130968679, 2130968818, 2130968939, 2130969030, 2130969031, 2130969140, 2130969245, 2130969266, 2130969285};

        private styleable() {
        }
    }

    private R() {
    }
}
