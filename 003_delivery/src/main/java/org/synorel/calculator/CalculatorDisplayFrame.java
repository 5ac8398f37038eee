package org.synorel.calculator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The on-screen calculator: an always-on-top window with its own title bar that the candidate can
 * drag. Keys build an expression, evaluated with the usual order of operations and parentheses
 * when = is pressed; the memory keys keep one value. "Transfer Display" hands the displayed value
 * to the item through the CalculatorListener (TRANSFER event, with the display text).
 * <p>
 * The standard calculator has the four operations, square root, sign change and memory; the
 * Infinity calculator (graphing and scientific types) adds powers, reciprocals, logarithms,
 * trigonometric functions (radians) and pi. Graph plotting is not provided.
 */
public class CalculatorDisplayFrame extends JFrame implements CalcWindowController {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(CalculatorDisplayFrame.class);

    private static final String[] STANDARD_KEYS = { "MR", "MC", "M+", "(", ")", "7", "8", "9", "\u00f7", "C", "4",
        "5", "6", "\u00d7", "CE", "1", "2", "3", "\u2212", "\u221a", "\u00b1", "0", ".", "+", "=" };
    private static final String[] SCIENTIFIC_KEYS = { "sin", "cos", "tan", "\u03c0", "^", "ln", "log", "1/x",
        "x\u00b2", "\u2190" };

    private final CalculatorListener listener;
    private final JTextField display = new JTextField("0");
    private final JButton transferButton = new JButton("Transfer Display");
    private final StringBuilder expression = new StringBuilder();
    private boolean showingResult = true;
    private BigDecimal memory = BigDecimal.ZERO;
    private boolean error;
    private int hideDueToDialogCalls;
    private boolean visibleBeforeDialog;

    private CalculatorDisplayFrame(String title, boolean infinity, CalculatorListener listener, SchemeInfo scheme) {
        super(title);
        this.listener = listener;
        setUndecorated(true);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
        content.add(titleBar(title, scheme), BorderLayout.NORTH);

        display.setEditable(false);
        display.setHorizontalAlignment(SwingConstants.RIGHT);
        display.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        JPanel body = new JPanel(new BorderLayout(4, 4));
        body.setBorder(BorderFactory.createEmptyBorder(4, 6, 6, 6));
        body.add(display, BorderLayout.NORTH);
        transferButton.addActionListener(e -> fire(CalculatorEvent.TRANSFER, display.getText()));
        JPanel keys = new JPanel(new BorderLayout(4, 4));
        if (infinity) {
            keys.add(keyPanel(SCIENTIFIC_KEYS, 5, scheme), BorderLayout.NORTH);
        }
        keys.add(keyPanel(STANDARD_KEYS, 5, scheme), BorderLayout.CENTER);
        keys.add(transferButton, BorderLayout.SOUTH);
        body.add(keys, BorderLayout.CENTER);
        content.add(body, BorderLayout.CENTER);
        if (scheme != null) {
            body.setBackground(scheme.getBackground());
            keys.setBackground(scheme.getBackground());
            transferButton.setFont(scheme.getFont());
        }
        setContentPane(content);
        pack();
        setLocation(40, 80);
    }

    /** The standard calculator, in the colors and fonts of the scheme (may be null). */
    public static CalcWindowController createCalculatorFrame(CalculatorListener listener, SchemeInfo scheme) {
        return new CalculatorDisplayFrame("Calculator", false, listener, scheme);
    }

    /**
     * The Infinity calculator.
     *
     * @param scientific true for the scientific type, false for the graphing type
     */
    public static CalcWindowController createInfinityCalculatorFrame(boolean scientific, CalculatorListener listener) {
        return new CalculatorDisplayFrame(scientific ? "Scientific Calculator" : "Graphing Calculator", true,
                listener, null);
    }

    public void showCalc() {
        setVisible(true);
        toFront();
        fire(CalculatorEvent.SHOWN, this);
    }

    public void hideCalc() {
        setVisible(false);
        fire(CalculatorEvent.HIDDEN, this);
    }

    public void reset() {
        clear();
        memory = BigDecimal.ZERO;
    }

    /** Clears the expression and the display; the memory is kept. */
    private void clear() {
        expression.setLength(0);
        error = false;
        showingResult = true;
        display.setText("0");
    }

    public void hideDueToDialog() {
        if (hideDueToDialogCalls++ == 0) {
            visibleBeforeDialog = isVisible();
            setVisible(false);
        }
    }

    public void showDueToDialog() {
        if (hideDueToDialogCalls > 0 && --hideDueToDialogCalls == 0 && visibleBeforeDialog) {
            setVisible(true);
        }
    }

    public int getCountHideDueToDialogCalls() {
        return hideDueToDialogCalls;
    }

    /** Transfer stays off until the new item enables it. */
    public void preDisplayingItem() {
        setTranfserEnabled(false);
    }

    public void setTranfserEnabled(boolean enabled) {
        transferButton.setEnabled(enabled);
    }

    public void destroyCalc() {
        dispose();
    }

    private void fire(CalculatorEvent event, Object component) {
        if (listener != null) {
            listener.eventOccurred(event, component);
        }
    }

    private JPanel titleBar(String title, final SchemeInfo scheme) {
        JPanel bar = new JPanel(new BorderLayout()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g) {
                Color left = scheme == null ? new Color(0, 51, 102) : scheme.getGradientLeft();
                Color right = scheme == null ? new Color(102, 153, 204) : scheme.getGradientRight();
                ((Graphics2D) g).setPaint(new GradientPaint(0, 0, left, getWidth(), 0, right));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        JLabel label = new JLabel(" " + title);
        label.setForeground(scheme == null ? Color.WHITE : scheme.getTitleForeground());
        if (scheme != null) {
            label.setFont(scheme.getTitleFont());
        }
        JButton exit = new JButton("X");
        exit.setFocusable(false);
        if (scheme != null) {
            exit.setFont(scheme.getExitButtonFont());
            exit.setBackground(scheme.getExitButtonBackground());
        }
        exit.addActionListener(e -> {
            hideCalc();
            fire(CalculatorEvent.DISMISSED, this);
        });
        bar.add(label, BorderLayout.CENTER);
        bar.add(exit, BorderLayout.EAST);
        MouseAdapter drag = new MouseAdapter() {
            private Point grab;

            @Override
            public void mousePressed(MouseEvent e) {
                grab = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                setLocation(p.x + e.getX() - grab.x, p.y + e.getY() - grab.y);
            }
        };
        bar.addMouseListener(drag);
        bar.addMouseMotionListener(drag);
        return bar;
    }

    private JPanel keyPanel(String[] keys, int columns, SchemeInfo scheme) {
        JPanel panel = new JPanel(new GridLayout(0, columns, 4, 4));
        for (final String key : keys) {
            JButton button = new JButton(key);
            button.setFocusable(false);
            if (scheme != null) {
                button.setBorder(scheme.getButtonBorder());
                button.setFont("\u00b1".equals(key) ? scheme.getPlusMinusButtonFont()
                        : "(".equals(key) || ")".equals(key) ? scheme.getParenButtonFont()
                        : Character.isLetter(key.charAt(0)) ? scheme.getAlphaButtonFont() : scheme.getFont());
                panel.setBackground(scheme.getBackground());
            }
            button.addActionListener(e -> press(key));
            panel.add(button);
        }
        return panel;
    }

    /** Handles a key of the keypad. */
    private void press(String key) {
        if (error && !"C".equals(key)) {
            return;
        }
        String entry = currentEntry();
        if ("C".equals(key)) {
            clear();
        } else if ("CE".equals(key) || "\u2190".equals(key)) {
            expression.setLength(expression.length() - ("CE".equals(key) ? entry.length()
                    : Math.min(1, entry.length())));
            showEntry();
        } else if (key.matches("[0-9.]")) {
            if (showingResult) {
                expression.setLength(expression.length() - entry.length());
            }
            if (!".".equals(key) || !entry.contains(".")) {
                expression.append(key);
            }
            showEntry();
        } else if ("\u03c0".equals(key)) {
            expression.setLength(expression.length() - entry.length());
            expression.append(Math.PI);
            showEntry();
            showingResult = true;
        } else if ("\u00b1".equals(key)) {
            if (entry.length() > 0) {
                expression.setLength(expression.length() - entry.length());
                expression.append(entry.startsWith("-") ? entry.substring(1) : "-" + entry);
                showEntry();
            }
        } else if ("MR".equals(key)) {
            expression.setLength(expression.length() - entry.length());
            expression.append(memory.toPlainString());
            showEntry();
            showingResult = true;
        } else if ("MC".equals(key)) {
            memory = BigDecimal.ZERO;
        } else if ("M+".equals(key)) {
            BigDecimal value = evaluate(false);
            if (value != null) {
                memory = memory.add(value);
            }
        } else if ("=".equals(key)) {
            evaluate(true);
        } else {
            showingResult = false;
            expression.append(operator(key));
        }
    }

    private static String operator(String key) {
        switch (key) {
            case "\u00f7": return "/";
            case "\u00d7": return "*";
            case "\u2212": return "-";
            case "\u221a": return "sqrt(";
            case "x\u00b2": return "^2";
            case "1/x": return "^-1";
            case "sin": case "cos": case "tan": case "ln": case "log": return key + "(";
            default: return key;
        }
    }

    /** The number being typed at the end of the expression. */
    private String currentEntry() {
        int i = expression.length();
        while (i > 0 && (Character.isDigit(expression.charAt(i - 1)) || expression.charAt(i - 1) == '.')) {
            i--;
        }
        if (i > 0 && expression.charAt(i - 1) == '-' && (i == 1 || "(+-*/^".indexOf(expression.charAt(i - 2)) >= 0)) {
            i--;
        }
        return expression.substring(i);
    }

    private void showEntry() {
        showingResult = false;
        String entry = currentEntry();
        display.setText(entry.length() == 0 ? "0" : entry);
    }

    /** Evaluates the expression; on = the result replaces it. */
    private BigDecimal evaluate(boolean equals) {
        try {
            double value = new Evaluator(expression.length() == 0 ? "0" : expression.toString()).parse();
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                throw new ArithmeticException("no finite result");
            }
            BigDecimal result = new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros();
            if (equals) {
                expression.setLength(0);
                expression.append(result.toPlainString());
                display.setText(new DecimalFormat("#,##0.##########").format(result));
                showingResult = true;
            }
            return result;
        } catch (RuntimeException e) {
            LOG.info("Calculator expression {} gives no value: {}", expression, e.toString());
            display.setText("Error");
            error = true;
            return null;
        }
    }

    /** Recursive-descent evaluation of + - * / ^, unary minus, parentheses and functions. */
    private static final class Evaluator {

        private final String text;
        private int pos;

        Evaluator(String text) {
            this.text = text;
        }

        double parse() {
            double value = sum();
            while (pos < text.length() && text.charAt(pos) == ')') {
                pos++; // closing parentheses without an opening one are ignored
            }
            if (pos < text.length()) {
                throw new IllegalArgumentException("Unexpected " + text.charAt(pos));
            }
            return value;
        }

        private double sum() {
            double value = product();
            while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                value = text.charAt(pos++) == '+' ? value + product() : value - product();
            }
            return value;
        }

        private double product() {
            double value = power();
            while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
                if (text.charAt(pos++) == '*') {
                    value *= power();
                } else {
                    double divisor = power();
                    if (divisor == 0) {
                        throw new ArithmeticException("Division by zero");
                    }
                    value /= divisor;
                }
            }
            return value;
        }

        private double power() {
            double value = unary();
            if (pos < text.length() && text.charAt(pos) == '^') {
                pos++;
                value = Math.pow(value, power());
            }
            return value;
        }

        private double unary() {
            if (pos < text.length() && text.charAt(pos) == '-') {
                pos++;
                return -unary();
            }
            if (pos < text.length() && text.charAt(pos) == '(') {
                pos++;
                double value = sum();
                if (pos < text.length() && text.charAt(pos) == ')') {
                    pos++; // a missing closing parenthesis at the end is implied
                }
                return value;
            }
            int start = pos;
            if (pos < text.length() && Character.isLetter(text.charAt(pos))) {
                while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
                    pos++;
                }
                return function(text.substring(start, pos), unary());
            }
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                    || text.charAt(pos) == 'E')) {
                pos++;
            }
            return Double.parseDouble(text.substring(start, pos));
        }

        private static double function(String name, double x) {
            switch (name) {
                case "sqrt":
                    if (x < 0) {
                        throw new ArithmeticException("Square root of a negative number");
                    }
                    return Math.sqrt(x);
                case "sin": return Math.sin(x);
                case "cos": return Math.cos(x);
                case "tan": return Math.tan(x);
                case "ln": return Math.log(x);
                case "log": return Math.log10(x);
                default: throw new IllegalArgumentException("Unknown function " + name);
            }
        }
    }
}
